/*
 * Checks InspectStdHelper's field handlers on a PlainFormView over a stored inspection standard
 * whose entry rows differ by norm type. Each handler gets the view's model, the view and a field
 * event. A refusal shows up as a cancelled event plus a tip recorded on the view, in call order.
 * The tests cover the match-flag lookup filter, the top and down limit checks, and the spec value
 * check and formatting.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;

/**
 * The field checks of an inspection-standard form: match-flag lookup, limits and spec values.
 */
public class InspectStdHelperFormTest {

    /** A form over a stored standard with one row per norm type. */
    private static PlainFormView form(long id, String... normTypes) {
        // The id is fixed per test, so each test loads its own stored standard back through
        // BusinessDataServiceHelper.
        DynamicObject std = newObject("qcbd_inspectionstd", "id", id);
        for (String normType : normTypes) {
            addRow(std, "entryentity", "normtype", normType);
        }
        save(std);
        return new PlainFormView(BusinessDataServiceHelper.loadSingle(id, "qcbd_inspectionstd"));
    }

    /** Posts a new top (or down) value against the other limit and sign; true when it is cancelled. */
    private static boolean refused(PlainFormView view, boolean top, Object value, String other, String sign) {
        // The event targets row 0 of topvalue or downvalue; the posted value may be a BigDecimal
        // or a string.
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(new FieldEdit(top ? "topvalue" : "downvalue"), value, 0);
        // A null other limit means only one limit is set.
        BigDecimal limit = other == null ? null : new BigDecimal(other);
        // The sign is passed as the number of a match-flag object, such as "[ ]" (closed) or "[ )"
        // (half open).
        DynamicObject flag = newObject("qcbd_matchflag", "number", sign);
        if (top) {
            InspectStdHelper.topValueChange(view.getModel(), view, e, flag, limit, null);
        } else {
            InspectStdHelper.downValueChange(view.getModel(), view, e, flag, limit, null);
        }
        return e.isCancel();
    }

    @Test
    public void matchflagLookupOfNormTypeBOffersEqualAndNotEqual() {
        // Row 0 has norm type A and row 1 has type B.
        PlainFormView view = form(7_005_100L, "A", "B");
        ListFilterParameter[] lists = new ListFilterParameter[2];
        for (int row = 0; row < 2; row++) {
            // The filter depends on the current row, so each row is made current before the
            // lookup.
            view.getModel().setEntryCurrentRowIndex("entryentity", row);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent();
            InspectStdHelper.setFilterMatchflag(event, view.getModel(), "entryentity", "normtype");
            lists[row] = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter();
        }
        // Type A rows get no filter on the match-flag list.
        assertNull(lists[0].getFilter());
        // Type B rows are limited to the flags named "=" or "≠", ordered by createtime.
        assertEquals(Arrays.asList("name", "=", "≠", "createtime"), Arrays.asList(lists[1].getFilter().getProperty(),
                ((Object[]) lists[1].getFilter().getValue())[0], ((Object[]) lists[1].getFilter().getValue())[1], lists[1].getOrderBy()));
    }

    @Test
    public void limitsAreChecked() {
        PlainFormView view = form(7_005_200L, "A");
        // A top of 10 over a down limit of 5 passes, while a down of 12 under a top of 10 is
        // refused.
        assertEquals(false, refused(view, true, new BigDecimal("10"), "5", "[ ]"));
        assertEquals(true, refused(view, false, new BigDecimal("12"), "10", "[ ]"));
        // equal limits, and zero limits with a half-open sign, are refused
        assertEquals(true, refused(view, true, new BigDecimal("5"), "5", ""));
        assertEquals(true, refused(view, true, BigDecimal.ZERO, "0", "[ )"));
        // The down value is posted as the string "0", which is still treated as zero and refused.
        assertEquals(true, refused(view, false, "0", "0", "( ]"));
        // One tip is recorded per refusal, in the order of the calls above.
        assertEquals(Arrays.asList("请重新输入下限值，下限值应小于上限值。", "请重新输入上限值，上限值须大于下限值。",
                "请重新输入上限值，上限值和下限值不能同时为0。", "请重新输入下限值，上限值和下限值不能同时为0。"), view.getTips());
        // zero limits with a closed sign, or one limit alone, pass
        assertEquals(false, refused(view, true, BigDecimal.ZERO, "0", "[ ]"));
        // With no down limit at all, any top value is accepted.
        assertEquals(false, refused(view, true, BigDecimal.ONE, null, ""));
    }

    @Test
    public void specValueOfTypeAIsNumericAndFormatted() {
        // Rows 0 and 1 are of types A and B.
        PlainFormView view = form(7_005_300L, "A", "B");
        for (int row = 0; row < 2; row++) {
            // "1,5" contains a comma and is not a number, so only the type A row refuses it.
            BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(new FieldEdit("specvalue"), "1,5", row);
            InspectStdHelper.validSpecValue(view.getModel(), view, e, "specvalue");
            assertEquals(row == 0, e.isCancel());
            // On the A row the value is written with its trailing zeros stripped, giving "1.5";
            // the B row stays empty.
            InspectStdHelper.dealSpecValue(view.getModel(), view, "1.500000000000", "specvalue", row);
        }
        assertEquals(Collections.singletonList("定量指标类型时，标准值只能输入数值。"), view.getTips());
        assertEquals(Arrays.asList("1.5", ""), Arrays.asList(view.getModel().getValue("specvalue", 0), view.getModel().getValue("specvalue", 1)));
    }
}
