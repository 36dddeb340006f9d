package kd.qmc.qcbd.business.commonmodel.helper.basedata;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

/**
 * The match-dimension check of an inspection-plan form.
 */
public class InspectProHelperTest {

    /**
     * Route, sequence and operation dimensions. They must be chosen all together or not at all.
     */
    private static final long ROUTE = 1599908243205898240L;
    private static final long SEQ = 1599908442980597760L;
    private static final long OPERATION = 1599908959274254336L;

    private static DynamicObjectCollection dimens(DynamicObjectCollection rows, long... dimens) {
        for (long dimen : dimens) {
            rows.addNew().set("fbasedataid", dimen);
        }
        return rows;
    }

    /** A form over a stored plan with these dimensions, a business type and two rows: one with setup type B, one without. */
    private static PlainFormView form(long id, long... dimens) {
        // The business type, supplier and material are derived from the id. For example, id
        // 7_004_100 gives material 7_004_103.
        DynamicObject plan = newObject("qcbd_inspectpro", "id", id, "biztypeid", id + 1);
        dimens(plan.getDynamicObjectCollection("promatchdimen"), dimens);
        for (String setupType : new String[]{"B", ""}) {
            addRow(plan, "entryentity", "setuptype", setupType, "supplier", id + 2, "materielid", id + 3, "qroute", "R1");
        }
        save(plan);
        return new PlainFormView(BusinessDataServiceHelper.loadSingle(id, "qcbd_inspectpro"));
    }

    /** The fields of both plan rows, field by field, references by id (0 = empty). */
    private static List<Object> rows(PlainFormView view, String... fields) {
        List<Object> values = new ArrayList<>();
        for (String field : fields) {
            for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
                // qroute and setuptype are compared as plain values, the rest by reference id.
                values.add("qroute".equals(field) || "setuptype".equals(field) ? row.get(field) : id(row, field));
            }
        }
        return values;
    }

    @Test
    public void materialDimensionClearsTheOthers() {
        PlainFormView view = form(7_004_100L, MAT);
        // Material alone clears the business type, supplier and route, keeps the material, and
        // turns both setup types into A. No route choice is offered.
        Map<String, String> result = InspectProHelper.validDataByPromatchDimen(view, null, new ChangeData(null, null));
        assertEquals(Arrays.asList("true", null), Arrays.asList(result.get("passCheck"), result.get("chooseQmcRoute")));
        assertNull(view.getModel().getValue("biztypeid"));
        assertEquals(Arrays.asList(0L, 0L, "B", "A", 7_004_103L, 7_004_103L, null, null),
                rows(view, "supplier", "setuptype", "materielid", "qroute"));
    }

    @Test
    public void routeDimensionsGoTogether() {
        // all three are accepted and keep the route fields; without the material dimension its fields are cleared
        PlainFormView view = form(7_004_200L, SUP, ROUTE, SEQ, OPERATION);
        // The supplier stays because SUP is chosen. The material is cleared because MAT is not.
        assertEquals("true", InspectProHelper.validDataByPromatchDimen(view, null, null).get("chooseQmcRoute"));
        assertEquals(Arrays.asList(7_004_202L, 7_004_202L, 0L, 0L, "R1", "R1"), rows(view, "supplier", "materielid", "qroute"));

        // half chosen on a change: refused with a tip, the old dimensions put back, nothing cleared
        view = form(7_004_300L, SUP, ROUTE);
        // The old dimensions before the change, SUP only. On refusal the model is reset to them.
        DynamicObjectCollection old = dimens(new DynamicObjectCollection(view.getModel().getEntryEntity("promatchdimen").getDynamicObjectType()), SUP);
        assertEquals("false", InspectProHelper.validDataByPromatchDimen(view, null, new ChangeData(old, null)).get("passCheck"));
        assertEquals(Collections.singletonList("维度：“工艺路线编码”、“工序序列号”、“工序号”需同时选择。"), view.getTips());
        assertEquals(Collections.singleton(SUP), DynamicObjDataUtil.getDataModelMulbasedataIds(view.getModel(), "promatchdimen"));
        assertEquals(Arrays.asList("R1", "R1"), rows(view, "qroute"));

        // half chosen on a save: the message goes to the warnings
        List<String> warnings = new ArrayList<>();
        // When a warnings list is given, the message goes there and not to a tip.
        assertEquals("false", InspectProHelper.validDataByPromatchDimen(form(7_004_400L, SEQ, OPERATION), warnings, null).get("passCheck"));
        assertEquals(1, warnings.size());

        // half chosen with neither: still refused
        assertEquals("false", InspectProHelper.validDataByPromatchDimen(form(7_004_500L, ROUTE), null, null).get("passCheck"));
    }
}
