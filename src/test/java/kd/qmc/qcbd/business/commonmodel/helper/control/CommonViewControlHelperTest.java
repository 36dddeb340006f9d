/*
 * Tests CommonViewControlHelper on a PlainFormView over a stored apply bill built by form(). It
 * covers showing or hiding process fields by business type, selecting the first material row, and
 * filtering the organisation lookup by stored org relations. Visibility and selection are read
 * back from the stub view, and filters from the lookup event.
 */
package kd.qmc.qcbd.business.commonmodel.helper.control;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;
import kd.qmc.qcbd.common.constant.basedata.biztype.BiztypeMemberConst;

/**
 * Common view control of a bill form: fields by business type, first row selection, org lookup filter.
 */
public class CommonViewControlHelperTest {

    /** A form over a stored apply bill with this business type and one row per material (0 = none). */
    private static PlainFormView form(long id, Long bizType, long... materials) {
        // The org is always id + 1, so the relation test knows its org is 7_003_501.
        DynamicObject bill = newObject("qcp_inspecapplypbill", "id", id, "biztype", bizType, "org", id + 1);
        for (long material : materials) {
            // A material of 0 leaves the row's material empty.
            addRow(bill, "materialentry", "materielid", material);
        }
        save(bill);
        return new PlainFormView(BusinessDataServiceHelper.loadSingle(id, "qcp_inspecapplypbill"));
    }

    @Test
    public void processFieldsFollowTheBizType() {
        Long[] bizTypes = {BiztypeMemberConst.XJ_ID, BiztypeMemberConst.WGCPJY_ID, 7_003_001L, null};
        // The expected visibility of operationdesc; oprworkshop is expected to be the opposite,
        // and null means neither field was touched.
        Boolean[] shown = {true, false, null, null};
        for (int i = 0; i < bizTypes.length; i++) {
            PlainFormView view = form(7_003_100L + i, bizTypes[i]);
            CommonViewControlHelper.bizTypeChangeFieldVisible(view.getModel(), view);
            assertEquals(Arrays.asList(shown[i], shown[i] == null ? null : !shown[i]),
                    Arrays.asList(view.isVisible("operationdesc"), view.isVisible("oprworkshop")));
        }
    }

    @Test
    public void firstRowIsSelectedOnlyWhenFilled() {
        // The three cases are a filled first row, an empty first row with a filled second row, and
        // no rows at all.
        PlainFormView[] views = {form(7_003_200L, null, 7_003_002L, 0L), form(7_003_300L, null, 0L, 7_003_002L), form(7_003_400L, null)};
        for (PlainFormView view : views) {
            CommonViewControlHelper.selectFirstMatRow(view.getModel(), view, "materialentry", "materielid");
        }
        assertArrayEquals(new int[]{0}, views[0].<EntryGrid>getControl("materialentry").getSelectRows());
        // Only the first row is checked, so a filled second row is not selected.
        assertArrayEquals(new int[0], views[1].<EntryGrid>getControl("materialentry").getSelectRows());
        assertArrayEquals(new int[0], views[2].<EntryGrid>getControl("materialentry").getSelectRows());
    }

    @Test
    public void orgLookupKeepsTheAdministrativeRelations() {
        // Two relations from the form's org, one to view 02 and one to view 06.
        save(newObject("bos_org_relation", "id", 7_003_011L, "fromorg", 7_003_501L, "toorg", 7_003_012L, "toview", "02"));
        save(newObject("bos_org_relation", "id", 7_003_013L, "fromorg", 7_003_501L, "toorg", 7_003_014L, "toview", "06"));
        PlainFormView view = form(7_003_500L, null);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent();
        CommonViewControlHelper.beforeRelationOrgF7(e, Collections.singletonList(id(view.getModel().getDataEntity(true), "org")));
        // The filter values are the form's org and the target of the view 02 relation only; the
        // view 06 relation is left out.
        assertEquals(Arrays.asList(7_003_501L, 7_003_012L), e.getCustomQFilters().get(0).getValue());
        // without orgs there is nothing to filter by
        e = new BeforeF7SelectEvent();
        CommonViewControlHelper.beforeRelationOrgF7(e, Collections.<Long>emptyList());
        assertTrue(e.getCustomQFilters().isEmpty());
    }
}
