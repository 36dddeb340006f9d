/*
 * Checks the rules that pick one plan per bill row, using inspection bills matched by material and
 * supplier with material priority on. plans stores candidate plans and decoys once in static
 * fields. Each test then builds a bill, runs InspectProMatchServiceHelper.matchBillPro or a filter
 * builder from InspectProMatchHelper, and compares plan ids. The tests cover the order of
 * preference between plans, the plan-list filter, a registered priority plugin overriding the
 * choice, bills with only default values, a dimension with no bill field, and the
 * dimension-to-field lookups.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.InspectProMatchServiceHelper;
import kd.qmc.qcbd.business.inspectpro.InspectProPriorityPlugin;

/**
 * The matching rules, on inspection bills matched by material and supplier with material priority on.
 */
public class InspectProMatchHelperTest {

    /**
     * {org, dept, user} from MatchData.org(), shared by every plan and bill in these tests.
     */
    private static long[] org;
    /**
     * Plan ids are named after what each plan matches. draft has the winning material and
     * supplier, but its status is reset so it is not audited.
     */
    private static long mat1, mat2, sup, draft, matDimenOnly, matSup, groupSup, matOnly, mat2Only, group2Sup;
    /**
     * The transaction type with priority on and the material and supplier dimensions.
     */
    private static DynamicObject priorityType;

    /**
     * Plans for material 1 (in group 1) by material and supplier, group and supplier, material alone, after
     * decoys that would win but have other dimensions or are not audited; for material 2 (in group 2) by
     * group and supplier, material alone.
     */
    @BeforeClass
    public static void plans() {
        org = org();
        mat1 = store("bd_material");
        mat2 = store("bd_material");
        sup = store("bd_supplier");
        long group1 = store("bd_materialgroup");
        long group2 = store("bd_materialgroup");
        // These links put mat1 in group1 and mat2 in group2, so that plans naming only a group and
        // a supplier can fit.
        store("bd_materialgroupdetail", "material", mat1, "group", group1);
        store("bd_materialgroupdetail", "material", mat2, "group", group2);
        priorityType = transacType(org[0], true, MAT, SUP);
        long[] dimens = {MAT, SUP};
        // The material and supplier values fit row 0, but the plan has an extra business-type
        // dimension. No filter below returns it, because its dimensions differ from the bill's
        // type.
        plan(org[0], new long[]{MAT, SUP, BIZ}, new Object[]{"materielid", mat1, "supplier", sup});
        // Has the material dimension only. It is left out under priorityType and is the only match
        // under the material-only type built at the end of the first test.
        matDimenOnly = plan(org[0], new long[]{MAT}, new Object[]{"materielid", mat1});
        draft = plan(org[0], dimens, new Object[]{"materielid", mat1, "supplier", sup});
        // Stored as audited and then saved with status "A". It is absent from every match and list
        // filter, but present at the end, where only dimensions are compared.
        save(set(BusinessDataServiceHelper.loadSingle(draft, "qcbd_inspectpro"), "status", "A"));
        matOnly = plan(org[0], dimens, new Object[]{"materielid", mat1});
        groupSup = plan(org[0], dimens, new Object[]{"materieltype", group1, "supplier", sup});
        // Stored after matOnly and groupSup, yet it wins for row 0, so storage order does not
        // decide the match.
        matSup = plan(org[0], dimens, new Object[]{"materielid", mat1, "supplier", sup});
        mat2Only = plan(org[0], dimens, new Object[]{"materielid", mat2});
        // Fits row 1 through group2 and the supplier, yet mat2Only wins, so material alone beats
        // group and supplier.
        group2Sup = plan(org[0], dimens, new Object[]{"materieltype", group2, "supplier", sup});
    }

    private static DynamicObject inspectBill(DynamicObject type, Object[]... rows) {
        return bill("qcnp_invbalinspec", "org", org[0], type, "matintoentity", rows);
    }

    /**
     * The id of the plan written to the row, or 0 when no plan was set.
     */
    private static long matched(DynamicObject bill, int row) {
        return id(bill.getDynamicObjectCollection("matintoentity").get(row), "inspectpro");
    }

    private static Set<Long> planIds(QFilter filter) {
        return Arrays.stream(BusinessDataServiceHelper.load("qcbd_inspectpro", "id", filter.toArray()))
                .map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Args without a view: only the bill data, the entry and org keys, and row 0.
     */
    private static InspectDealArgs args(DynamicObject bill, String entryKey, String orgKey) {
        InspectDealArgs args = new InspectDealArgs();
        args.setBillData(bill);
        args.getVoluationKeyModel().setEntryKey(entryKey);
        args.getVoluationKeyModel().setInspectOrgKey(orgKey);
        args.getRowIndexSet().add(0);
        return args;
    }

    @Test
    public void materialAndSupplierBeatMaterialAloneWhichBeatsGroup() {
        DynamicObject bill = inspectBill(priorityType, new Object[]{"materialid", mat1, "supplier", sup},
                new Object[]{"materialid", mat2, "supplier", sup});

        // Rows 0 and 1 are matched in a single call on the inspect bill.
        InspectProMatchServiceHelper.matchBillPro("inspect", bill, new HashSet<>(Arrays.asList(0, 1)));

        assertEquals(matSup, matched(bill, 0));
        assertEquals(mat2Only, matched(bill, 1));
        // the form's plan list: every audited plan with the same dimensions that fits material 1 or its group
        QFilter filter = InspectProMatchHelper.getInspectProQFilter(args(bill, "matintoentity", "org"), new InspectProGlobalCache());
        assertEquals(new HashSet<>(Arrays.asList(matSup, groupSup, matOnly)), planIds(filter));

        // a bill without entries (test metadata) carries the material and supplier on its header
        DynamicObject row = bill.getDynamicObjectCollection("matintoentity").get(0);
        // Passing a null entry key adds no rows, and the empty entry key in args makes the filter
        // read material and supplier from the header fields.
        DynamicObject header = set(bill("test_headbill", "org", org[0], priorityType, null),
                "materialid", row.get("materialid"), "supplier", row.get("supplier"));
        assertEquals(new HashSet<>(Arrays.asList(matSup, groupSup, matOnly)),
                planIds(InspectProMatchHelper.getInspectProQFilter(args(header, "", "org"), new InspectProGlobalCache())));
        // and matched by material or its group without priority
        header = set(bill("test_headbill", "org", org[0], save(set(transacType(org[0], false, MAT), "matchmattype", true)), null),
                "materialid", row.get("materialid"));
        assertEquals(Collections.singleton(matDimenOnly),
                planIds(InspectProMatchHelper.getInspectProQFilter(args(header, "", "org"), new InspectProGlobalCache())));
    }

    @Test
    public void registeredPriorityPluginChoiceWins() {
        DynamicObject bill = inspectBill(priorityType, new Object[]{"materialid", mat1, "supplier", sup});
        List<Object> seen = new java.util.ArrayList<>();
        // Records the id of the current choice and whether every candidate carries a single entry
        // row, then returns matOnly in place of the current choice.
        InspectProPriorityPlugin plugin = (billData, inspectPros, current) -> {
            seen.add(current.getLong("id"));
            seen.add(inspectPros.stream().allMatch(o -> o.getDynamicObjectCollection("entryentity").size() == 1));
            return inspectPros.stream().filter(o -> o.getLong("id") == matOnly).findFirst().get();
        };
        // Registered under this key only for the call below and cleared in finally, so later tests
        // run without the plugin.
        PluginProxy.register("QMC_QCBD_INSPECTPROPRIORITY", plugin);
        try {
            InspectProMatchServiceHelper.matchBillPro("inspect", bill, Collections.singleton(0));
        } finally {
            PluginProxy.clear("QMC_QCBD_INSPECTPROPRIORITY");
        }
        assertEquals(matOnly, matched(bill, 0));
        // The plugin saw matSup, the plan the rules would choose, as the current plan, and every
        // candidate had one entry row.
        assertEquals(Arrays.asList(matSup, true), seen);
    }

    @Test
    public void billWithOnlyDefaultValuesGetsNoPlan() {
        long biztype = store("bd_biztype");
        DynamicObject type = transacType(org[0], false, MAT, BIZ);
        // this plan fits the bill's values, but none of them is more than a default
        long fits = plan(org[0], new long[]{MAT, BIZ}, new Object[]{"inspectorg", org[1]});
        save(set(BusinessDataServiceHelper.loadSingle(fits, "qcbd_inspectpro"), "biztypeid", biztype));
        // The row holds only a department, and the header holds only a business type. Neither
        // counts as more than a default, so no plan is taken.
        DynamicObject bill = inspectBill(type, new Object[]{"insdepartment", org[1]});
        bill.set("biztype", biztype);

        InspectProMatchServiceHelper.matchBillPro("inspect", bill, Collections.singleton(0));

        assertEquals(0L, matched(bill, 0));
        // The department preset on the row is cleared to null along with the missing plan.
        assertNull(bill.getDynamicObjectCollection("matintoentity").get(0).get("insdepartment"));
    }

    @Test
    public void dimensionWithoutBillFieldMatchesNothingAndClearsFields() {
        // A new org keeps this plan out of the shared org's candidates.
        long[] own = org();
        long mat = store("bd_material");
        long std = store("qcbd_inspectionstd");
        DynamicObject type = transacType(own[0], false, MAT, SUP);
        // the apply bill has no supplier field mapped
        plan(own[0], new long[]{MAT, SUP}, new Object[]{"materielid", mat, "inspectstd", std});
        DynamicObject bill = bill("qcp_inspecapplypbill", "inspecorg", own[0], type, "materialentry",
                new Object[]{"materielid", mat, "inspectstd", std, "inspedeptid", own[1], "inspectorid", own[2]});

        InspectProMatchServiceHelper.matchBillPro("apply", bill, Collections.singleton(0));

        DynamicObject entry = bill.getDynamicObjectCollection("materialentry").get(0);
        // No plan fits, so the standard, department and user preset on the row are all cleared.
        assertEquals(Arrays.asList(0L, 0L, 0L), Arrays.asList(id(entry, "inspectstd"), id(entry, "inspedeptid"), id(entry, "inspectorid")));
        assertTrue(planIds(InspectProMatchHelper.getInspectProQFilter(args(bill, "materialentry", "inspecorg"),
                new InspectProGlobalCache())).isEmpty());
    }

    @Test
    public void sameDimensionFilterAndBillFieldLookups() {
        QFilter filter = new QFilter("org", "=", org[0]);
        // Adds to the org filter the rule that a plan must have the same dimensions as
        // priorityType. That gives every material-and-supplier plan, draft included, and leaves
        // out matDimenOnly and the plan with the business-type dimension.
        InspectProMatchHelper.buildDimenSameQfilter(priorityType.getDynamicObjectCollection("promatchdimen"), filter);
        assertEquals(new HashSet<>(Arrays.asList(draft, matOnly, groupSup, matSup, mat2Only, group2Sup)), planIds(filter));

        // The inspect bill maps both of priorityType's dimensions to its own fields.
        assertEquals(new HashSet<>(Arrays.asList("materialid", "supplier")),
                InspectProDimenHelper.getBillFieldByType("qcnp_invbalinspec", priorityType));
        // The apply bill maps only the material dimension, under the field name materielid.
        assertEquals(Collections.singleton("materielid"), InspectProDimenHelper.getBillFieldByType("qcp_inspecapplypbill", priorityType));
        // All bill fields the inspect bill maps for any dimension, business type included.
        assertTrue(InspectProDimenHelper.getBillFieldByDimenReflex("qcnp_invbalinspec").containsAll(Arrays.asList("materialid", "supplier", "biztype")));
        // The plan-side fields of every stored dimension.
        assertTrue(InspectProDimenHelper.getProfieldAllDimen().containsAll(Arrays.asList("materielid", "supplier", "biztypeid")));
    }
}
