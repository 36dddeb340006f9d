/*
 * Runs plan matching the way a bill form would. storePlan stores one plan and its sampling scheme
 * and standards once, in static fields that every test reads. Each test builds a stored bill of
 * one form and wraps it in a PlainFormView. It then names the entry and the org, department, user,
 * standard and sampling fields for that form's valuation, runs InspectProMatchHelper for row 0 and
 * checks the references written back to that row. The inspect test also opens the plan list, feeds
 * a pick back through a closed-callback event and checks the tips shown when nothing can be
 * listed.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationApply;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationBadDeal;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationInspect;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationJoinInspect;

/**
 * Plan matching from a bill form: each bill type's form valuation, the plan list and the plan picked from it.
 */
public class InspectProMatchFormTest {

    /**
     * Holds {org, dept, user} from MatchData.org(); a matched plan row writes org[1] and org[2]
     * into a bill's department and user fields.
     */
    private static long[] org;
    /**
     * Fixed ids passed as "id" override the next free id that newObject assigns, so these stay the
     * same in every run.
     */
    private static long mat, samp, std, std2, plan;
    /**
     * A transaction type with material as its only dimension and priority off, shared by every
     * bill in these tests.
     */
    private static DynamicObject type;

    /** A plan by material: a row with department, user, sampling and a standard of two items (the first inspected), a row with another standard. */
    @BeforeClass
    public static void storePlan() {
        org = org();
        mat = store("bd_material", "id", 7_006_001L);
        // The scheme row covers lots of 1 to 500 with a sample quantity of 8. The join test's
        // material quantity of 100 falls in that range and expects 8.
        DynamicObject scheme = newObject("qcbd_sampscheme", "id", samp = 7_006_002L);
        addRow(scheme, "entryentity", "lotqtyfrom", 1, "lotqtyto", 500, "sampqty", 8);
        save(scheme);
        DynamicObject stdObj = newObject("qcbd_inspectionstd", "id", 7_006_003L);
        // Only the first standard row is join-inspected and sampled. The join test therefore
        // expects a single rebuilt item, and the apply test expects a status on the first item
        // only.
        addRow(stdObj, "entryentity", "isjoininspect", true, "projsamp", samp);
        addRow(stdObj, "entryentity", "isjoininspect", false);
        // stdObj is kept as an object because joinItems reads the id of its first entry row.
        std = save(stdObj).getLong("id");
        // std2 appears only in the plan's second row, so picking that row shows up as
        // inspectionstd becoming std2.
        std2 = store("qcbd_inspectionstd", "id", 7_006_004L);
        type = transacType(org[0], false, MAT);
        // Row 0 names the material, department, user, standard, scheme and items. Row 1 names only
        // std2, which is what the pick in the inspect test takes.
        plan = plan(org[0], new long[]{MAT}, new Object[]{"materielid", mat, "inspectorg", org[1], "inspectuser", org[2],
            "inspectstd", std, "samplepro", samp, "subprojentry", joinItems(stdObj, org)}, new Object[]{"inspectstd", std2});
        // a plan for another material naming the standard's first row twice, the first time with department and user
        DynamicObjectCollection twice = (DynamicObjectCollection) joinItems(stdObj, org);
        // Appends a second item with the same stdentryid but no department or user. The tests
        // expect joindept org[1], which only the first item carries.
        twice.addNew().set("stdentryid", twice.get(0).get("stdentryid"));
        // Material 7_006_006 exists only for this plan; the apply and join tests use it to check
        // which duplicate is taken.
        plan(org[0], new long[]{MAT}, new Object[]{"materielid", store("bd_material", "id", 7_006_006L), "inspectstd", std,
            "samplepro", samp, "subprojentry", twice});
    }

    /** Matches row 0 of the bill on a form through the valuation with its keys: entry, org, dept, user, std, samp. */
    private static DynamicObject match(DynamicObject bill, InspectProVoluationFactory factory, String... keys) {
        InspectDealArgs args = formArgs(bill, factory, keys);
        // Each match gets a new InspectProGlobalCache, so no cache object is shared between calls.
        InspectProMatchHelper.inspectProDeal(args, new InspectProGlobalCache());
        // The assertions read from bill rather than from the view, so they rely on the view's
        // model data entity being this same bill object.
        return bill.getDynamicObjectCollection(keys[0]).get(0);
    }

    /**
     * keys must come in the order entry, org, dept, user, std, samp. An empty string stands for a
     * field the form does not fill, and only row index 0 is put in the row set.
     */
    private static InspectDealArgs formArgs(DynamicObject bill, InspectProVoluationFactory factory, String... keys) {
        InspectDealArgs args = new InspectDealArgs();
        args.setView(new PlainFormView(bill));
        // Bill data is taken from the view's model, so the view and the args work on the same
        // entity.
        args.setBillData(args.getView().getModel().getDataEntity(true));
        args.setFactory(factory);
        args.getRowIndexSet().add(0);
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        keyModel.setEntryKey(keys[0]);
        keyModel.setInspectOrgKey(keys[1]);
        keyModel.setInspectDeptKey(keys[2]);
        keyModel.setInspectUserKey(keys[3]);
        keyModel.setInspectStdKey(keys[4]);
        keyModel.setInspectSampKey(keys[5]);
        return args;
    }

    /**
     * Returns one id per key, in key order, with 0 where a reference is empty.
     */
    private static List<Object> ids(DynamicObject row, String... keys) {
        return Arrays.stream(keys).map(key -> id(row, key)).collect(Collectors.toList());
    }

    @Test
    public void inspectFormTakesThePlanOrThePickedRow() {
        DynamicObject bill = bill("qcnp_invbalinspec", "org", org[0], type, "matintoentity", new Object[]{"materialid", mat});
        String[] keys = {"matintoentity", "org", "insdepartment", "subinspector", "inspectionstd", "sampscheme"};
        // Expects the plan, department, user, standard and scheme all taken from the plan's first
        // row.
        DynamicObject row = match(bill, new InspectProVoluationInspect(), keys);
        assertEquals(Arrays.asList(plan, org[1], org[2], std, samp), ids(row, "inspectpro", "insdepartment", "subinspector",
                "inspectionstd", "sampscheme"));

        // the plan list offers the plans the row fits
        InspectDealArgs args = formArgs(bill, new InspectProVoluationInspect(), keys);
        PlainFormView view = (PlainFormView) args.getView();
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        // With no row selected, this adds the first tip checked at the end and opens no list. That
        // is why shownForms ends with a single entry.
        InspectProMatchHelper.selectInspectPro(view, view.getModel(), plugin, new int[0], args);
        // Row 0 selected: this opens the plan list, which is shownForms entry 0.
        InspectProMatchHelper.selectInspectPro(view, view.getModel(), plugin, new int[]{0}, args);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals(Arrays.asList("qcbd_inspectpro", ShowType.Modal, plugin), Arrays.asList(list.getBillFormId(),
                list.getOpenStyle().getShowType(), list.getCloseCallBack().getPlugin()));
        // The list filter loads exactly one plan. The other stored plan is for material 7_006_006,
        // which this row does not have.
        assertEquals(1, BusinessDataServiceHelper.load("qcbd_inspectpro", "id", list.getListFilterParameter().getFilter().toArray()).length);

        // picking the plan's second row gives its standard and no department; closing without a pick changes nothing
        ListSelectedRow picked = new ListSelectedRow(plan);
        // Points the pick at the plan's second entry row, the one naming std2 with no department
        // or user.
        picked.setEntryPrimaryKeyValue(BusinessDataServiceHelper.loadSingle(plan, "qcbd_inspectpro")
                .getDynamicObjectCollection("entryentity").get(1).getPkValue());
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(picked);
        // Applies the pick to row 0: the plan becomes the row's inspectpro, std2 becomes its
        // standard, and the department is cleared because that plan row has none.
        InspectProMatchHelper.updateInspectPro(new ClosedCallBackEvent("inspectpro", rows), new int[]{0}, args);
        // A callback without a selection leaves the row as the previous call set it, which the
        // next assertion shows.
        InspectProMatchHelper.updateInspectPro(new ClosedCallBackEvent("inspectpro", null), new int[]{0}, args);
        assertEquals(Arrays.asList(plan, std2, 0L), ids(row, "inspectpro", "inspectionstd", "insdepartment"));

        // With no transaction type, selecting row 0 adds the second tip and opens no new list, so
        // the form count stays at 1.
        bill.set("transactype", null);
        InspectProMatchHelper.selectInspectPro(view, view.getModel(), plugin, new int[]{0}, args);
        assertEquals(Arrays.asList("请先选择一条物料信息。", "请选择质检事务类型。"), view.getTips());
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    public void applyFormWithJoinInspectionTakesTheItems() {
        DynamicObject bill = bill("qcp_inspecapplypbill", "inspecorg", org[0], type, "materialentry", new Object[]{"materielid", mat});
        // The join-inspection flag makes the apply valuation fill the row's subprojentry items.
        bill.set("joininspectflag", true);
        // The empty last key means no sampling field is set for the apply form.
        DynamicObject row = match(bill, new InspectProVoluationApply(), "materialentry", "inspecorg", "inspedeptid", "inspectorid", "inspectstd", "");
        assertEquals(Arrays.asList(org[1], org[2], std), ids(row, "inspedeptid", "inspectorid", "inspectstd"));
        DynamicObjectCollection items = row.getDynamicObjectCollection("subprojentry");
        // Two items come back, one per standard row. Only the first, which the plan's item names,
        // gets the department org[1] and status "P"; the second has no department and an empty
        // status.
        assertEquals(Arrays.asList(org[1], 0L, "P", ""), Arrays.asList(id(items.get(0), "joindept"), id(items.get(1), "joindept"),
                items.get(0).get("joininspectstatus"), items.get(1).get("joininspectstatus")));

        // a plan naming the same standard row twice: the first one counts
        bill = bill("qcp_inspecapplypbill", "inspecorg", org[0], type, "materialentry", new Object[]{"materielid", 7_006_006L});
        bill.set("joininspectflag", true);
        row = match(bill, new InspectProVoluationApply(), "materialentry", "inspecorg", "inspedeptid", "inspectorid", "inspectstd", "");
        // Both items in this plan name the first standard row. org[1] can only come from the first
        // of them, because the second has no department.
        assertEquals(org[1], id(row.getDynamicObjectCollection("subprojentry").get(0), "joindept"));

        // no plan and no department key: the user and the standard are cleared
        bill = bill("qcp_inspecapplypbill", "inspecorg", org[0], type, "materialentry", new Object[]{"inspectorid", org[2], "inspectstd", std});
        // An empty department key means only the user and standard fields are written.
        row = match(bill, new InspectProVoluationApply(), "materialentry", "inspecorg", "", "inspectorid", "inspectstd", "");
        assertEquals(Arrays.asList(0L, 0L), ids(row, "inspectorid", "inspectstd"));
    }

    @Test
    public void joinInspectionFormRebuildsAndSamplesTheItems() {
        DynamicObject bill = bill("qcp_joininspbill", "org", org[0], type, "matintoentity", new Object[]{"materialid", mat, "materialqty", 100});
        DynamicObject row = match(bill, new InspectProVoluationJoinInspect(), "matintoentity", "org", "", "", "inspectionstd", "");
        DynamicObjectCollection items = row.getDynamicObjectCollection("inspsubentity");
        // One item and the standard std come back. The item's department is org[1], and both the
        // item sample quantity and rinsqty are 8, from the scheme row covering quantity 100.
        assertEquals(Arrays.asList(std, 1, org[1], 8, 8), Arrays.asList(id(row, "inspectionstd"), items.size(),
                id(items.get(0), "joindept"), items.get(0).getBigDecimal("projsampqty").intValue(), row.getBigDecimal("rinsqty").intValue()));

        // a plan naming the same standard row twice: the first one counts
        bill = bill("qcp_joininspbill", "org", org[0], type, "matintoentity", new Object[]{"materialid", 7_006_006L, "materialqty", 100});
        row = match(bill, new InspectProVoluationJoinInspect(), "matintoentity", "org", "", "", "inspectionstd", "");
        assertEquals(org[1], id(row.getDynamicObjectCollection("inspsubentity").get(0), "joindept"));
    }

    @Test
    public void badDealFormWithoutPlanClearsDepartmentAndUser() {
        // No plan names material 7_006_005, so the match for this row finds nothing.
        DynamicObject bill = bill("qcnp_invbalbaddeal", "org", org[0], type, "materialentry", new Object[]{"materielid", 7_006_005L});
        set(bill, "inspedepartment", org[1], "inspector", org[2]);
        // The department and user keys name header fields here, which is why the assertion reads
        // them from the bill, not from the row.
        match(bill, new InspectProVoluationBadDeal(), "materialentry", "org", "inspedepartment", "inspector", "", "");
        assertEquals(Arrays.asList(0L, 0L), ids(bill, "inspedepartment", "inspector"));
    }
}
