/*
 * Stores a scheme and three inspection plans, opens the plan list from a stub view of the scheme
 * and checks the list it shows: its form, its tab style, the fromInvScheme flag, and a filter that
 * lets through only the two plan ids passed in.
 */
package kd.qmc.qcbd.business.commonmodel.helper.invhelper;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;

/**
 * The inventory-scheme form opens the list of the inspection plans it made.
 */
public class InventoryInspFormTest {

    @Test
    public void showInspectPlanListOpensTheTargetPlans() {
        save(newObject("qcbd_invimpschem", "id", 7_007_100L));
        for (long id = 7_007_101L; id <= 7_007_103L; id++) {
            save(newObject("qcnp_invinspectplan", "id", id));
        }
        PlainFormView view = new PlainFormView(BusinessDataServiceHelper.loadSingle(7_007_100L, "qcbd_invimpschem"));
        InventoryInspHelper.showInspectPlanList(view, Arrays.asList(7_007_101L, 7_007_102L));

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals(Arrays.asList("qcnp_invinspectpla_layout", ShowType.MainNewTabPage, true),
                Arrays.asList(list.getFormId(), list.getOpenStyle().getShowType(), list.getCustomParams().get("fromInvScheme")));
        // Narrowing the list's own filter to all three stored plans still yields two, so plan
        // 7_007_103 is left out.
        assertEquals(2, BusinessDataServiceHelper.load("qcnp_invinspectplan", "id", list.getListFilterParameter().getFilter()
                .and("id", "in", Arrays.asList(7_007_101L, 7_007_102L, 7_007_103L)).toArray()).length);
    }
}
