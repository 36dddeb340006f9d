/*
 * Calls the business-type helpers on plain form views over stored apply bills and checks the page
 * cache, the confirms, the lookup filter and field visibility. The bills and bill-type parameters
 * come from BillTypeHelperTest's form and billTypePara; other records go through MatchData's
 * newObject and save.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import static kd.qmc.qcbd.business.commonmodel.helper.BillTypeHelperTest.form;
import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.PlainFormView;

/**
 * The business-type calls of a bill form: confirm on change, check, lookup filter and route field visibility.
 */
public class BizTypeHelperTest {

    /**
     * Changing to a type stores its id as text under biztypetmp in the page cache and raises one
     * confirm; a null change clears that cache entry.
     */
    @Test
    public void biztypeChangeAsksAndKeepsTheOldType() {
        PlainFormView view = form(7_002_100L, null, 7_002_011L);
        AbstractBillPlugIn plugin = new AbstractBillPlugIn();
        plugin.setView(view);
        BizTypeHelper.biztypeChange(view.getModel().getValue("biztype"), plugin);
        assertEquals("7002011", plugin.getPageCache().get("biztypetmp"));
        assertEquals(1, view.getConfirms().size());
        BizTypeHelper.biztypeChange(null, plugin);
        assertNull(plugin.getPageCache().get("biztypetmp"));
    }

    /** The filter of the business-type lookup, from the model or (batch) from the bill object. */
    private static Object lookup(PlainFormView view, boolean batch) {
        // Batch mode passes only the bill object, otherwise the model and view; both are expected
        // to give the same filter value.
        ListShowParameter list = new ListShowParameter();
        if (batch) {
            BizTypeHelper.selectBizType(view.getModel().getDataEntity(true), list);
        } else {
            BizTypeHelper.selectBizType(view.getModel(), view, list);
        }
        return list.getListFilterParameter().getFilter().getValue();
    }

    /**
     * Bill type 7_002_010 allows 7_002_011 and 7_002_012. A bill with 012 passes the check; one
     * with 013 fails, as does one with no bill type. The lookup offers the allowed pair, or -1L
     * when the bill has no bill type.
     */
    @Test
    public void checkAndLookupKeepToTheBillTypesTypes() {
        BillTypeHelperTest.billTypePara(7_002_010L, 0L, 7_002_011L, 7_002_012L);
        PlainFormView view = form(7_002_200L, 7_002_010L, 7_002_012L);
        assertTrue(BizTypeHelper.bizTypeCheck(view));
        assertFalse(BizTypeHelper.bizTypeCheck(form(7_002_300L, 7_002_010L, 7_002_013L)));
        PlainFormView none = form(7_002_400L, null, null);
        assertFalse(BizTypeHelper.bizTypeCheck(none));
        for (boolean batch : new boolean[]{false, true}) {
            assertEquals(new HashSet<>(Arrays.asList(7_002_011L, 7_002_012L)), lookup(view, batch));
            assertEquals(-1L, lookup(none, batch));
        }
    }

    /**
     * Saves a business type at id + 1 with the given number and preset flag, opens a bill of that
     * type with no bill type, and runs qrouteDeal.
     */
    private static PlainFormView routeForm(long id, String number, boolean preset) {
        save(newObject("bd_biztype", "id", id + 1, "number", number, "ispreset", preset));
        PlainFormView view = form(id, null, id + 1);
        BizTypeHelper.qrouteDeal(view);
        return view;
    }

    @Test
    public void qrouteDealShowsRouteFieldsByBizType() {
        String[] route = {"qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation",
            "oproperationname", "oprworkcenter", "operationdesc", "oprworkshop"};
        // Preset qcpp-005_S shows the first nine route fields and hides oprworkshop; preset
        // qcpp-004 does the reverse.
        PlainFormView shown = routeForm(7_002_500L, "qcpp-005_S", true);
        PlainFormView hidden = routeForm(7_002_510L, "qcpp-004", true);
        for (int i = 0; i < route.length; i++) {
            assertEquals(route[i], i < 9, shown.isVisible(route[i]));
            assertEquals(route[i], i == 9, hidden.isVisible(route[i]));
        }
        // a type of one's own shows all; another preset type leaves them as they are
        PlainFormView own = routeForm(7_002_520L, "qcpp-002", false);
        assertEquals(Arrays.asList(true, true), Arrays.asList(own.isVisible("qroute"), own.isVisible("oprworkshop")));
        assertNull(routeForm(7_002_530L, "qcpp-002", true).isVisible("qroute"));
    }
}
