/*
 * Drives InspectProMatchServiceHelper.matchBillPro against stored plans, standards, sampling
 * schemes and a wide-strict rule, with one test per bill type key ("inspect", "apply", "joininsp",
 * "baddeal"). Each test first stores its base data through the MatchData helpers and builds a
 * transaction type and a plan whose rows are keyed by material. It then builds an unsaved bill
 * carrying that type and calls the matcher with the set of row indexes to match. The fields
 * written onto the bill rows or header are read back afterwards. The last test covers
 * TransacTypeHelper's default-type lookup and its dimension-change check.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import static kd.qmc.qcbd.business.commonmodel.inspectpro.MatchData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcbd.business.commonmodel.helper.basedata.TransacTypeHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.SysInspectParamHelper;

/**
 * matchBillPro once per bill type on stored bills and plans, as an operation plug-in calls it.
 */
public class InspectProMatchServiceHelperTest {

    /**
     * Returns a mutable HashSet because matchBillPro may rewrite the set it is given; the bad-deal
     * test checks that it does.
     */
    private static Set<Integer> rows(Integer... rows) {
        return new HashSet<>(Arrays.asList(rows));
    }

    @Test
    public void inspectBillGetsPlanValuesAndWideStrictStage() {
        // Throughout these tests index 0 is used as the organisation, 1 as a department and 2 as a
        // user.
        long[] org = org();
        // A second, unrelated set of org ids whose department and user do not belong to org.
        long[] foreign = org();
        long mat = store("bd_material");
        long other = store("bd_material");
        long std = store("qcbd_inspectionstd");
        long normal = store("qcbd_sampscheme");
        long tight = store("qcbd_sampscheme");
        DynamicObject rule = newObject("qcbd_wsrule");
        addRow(rule, "stageentry", "stage", "N", "sampscheme", normal);
        addRow(rule, "stageentry", "stage", "T", "sampscheme", tight);
        // Material mat is recorded at stage T, so its row should get the tight scheme; the other
        // material has no row in the rule.
        addRow(rule, "matentry", "material", mat, "currentstage", "T");
        long ruleId = save(rule).getLong("id");
        DynamicObject type = transacType(org[0], false, MAT);
        long samp = store("qcbd_sampscheme");
        // the other material's plan row names a department and a user outside the inspection org
        long planId = plan(org[0], new long[]{MAT},
                new Object[]{"materielid", mat, "inspectorg", org[1], "inspectuser", org[2], "inspectstd", std, "samplepro", samp, "wstrspro", ruleId},
                new Object[]{"materielid", other, "inspectorg", foreign[1], "inspectuser", foreign[2], "inspectstd", std, "samplepro", samp, "wstrspro", ruleId});
        // Row 1 starts with the in-org department and user, and its plan row names foreign ones;
        // the assertions below show both fields end up empty.
        DynamicObject bill = bill("qcnp_invbalinspec", "org", org[0], type, "matintoentity",
                new Object[]{"materialid", mat}, new Object[]{"materialid", other, "insdepartment", org[1], "subinspector", org[2]});

        // Both rows are listed, so each is matched to the same plan through its own material.
        InspectProMatchServiceHelper.matchBillPro("inspect", bill, rows(0, 1));

        DynamicObjectCollection entries = bill.getDynamicObjectCollection("matintoentity");
        for (DynamicObject entry : entries) {
            assertEquals(Arrays.asList(planId, std, ruleId), Arrays.asList(id(entry, "inspectpro"), id(entry, "inspectionstd"), id(entry, "wsrule")));
        }
        // Row 0 takes the plan's department and user, while row 1's prefilled values are emptied
        // (0 means no reference) rather than kept or replaced by the foreign ones.
        assertEquals(Arrays.asList(org[1], org[2], 0L, 0L), Arrays.asList(id(entries.get(0), "insdepartment"),
                id(entries.get(0), "subinspector"), id(entries.get(1), "insdepartment"), id(entries.get(1), "subinspector")));
        // the recorded stage for the first material, the rule's first stage for the other
        assertEquals(Arrays.asList("T", tight, "N", normal), Arrays.asList(entries.get(0).getString("wsstage"),
                id(entries.get(0), "sampscheme"), entries.get(1).getString("wsstage"), id(entries.get(1), "sampscheme")));

        // rows drawn from a (grand)child of the pre-inspection apply bill on a joint inspection get no standard
        DynamicObject joint = bill("qcnp_invbalinspec", "org", org[0], type, "matintoentity",
                new Object[]{"materialid", mat, "srcbillentity", "qcp_inspecapply_ext2"});
        // With the joint-inspection flag set and the row's source entity being the apply bill's
        // extension, the plan is still matched but the standard is left empty.
        joint.set("joininspectflag", true);
        InspectProMatchServiceHelper.matchBillPro("inspect", joint, rows(0));
        assertEquals(Arrays.asList(planId, 0L), Arrays.asList(id(joint.getDynamicObjectCollection("matintoentity").get(0), "inspectpro"),
                id(joint.getDynamicObjectCollection("matintoentity").get(0), "inspectionstd")));
    }

    @Test
    public void applyBillGetsStandardItemsWithJoinDepartments() {
        long[] org = org();
        long mat = store("bd_material");
        DynamicObject std = newObject("qcbd_inspectionstd");
        addRow(std, "entryentity", "isjoininspect", true);
        addRow(std, "entryentity");
        save(std);
        DynamicObject type = transacType(org[0], false, MAT);
        plan(org[0], new long[]{MAT}, new Object[]{"materielid", mat, "inspectorg", org[1], "inspectuser", org[2],
            "inspectstd", std, "subprojentry", joinItems(std, org)});
        // The apply bill keys its material by materielid in materialentry and its org by
        // inspecorg, unlike the inspect bill.
        DynamicObject bill = bill("qcp_inspecapplypbill", "inspecorg", org[0], type, "materialentry", new Object[]{"materielid", mat});
        bill.set("joininspectflag", true);

        InspectProMatchServiceHelper.matchBillPro("apply", bill, rows(0));

        DynamicObject entry = bill.getDynamicObjectCollection("materialentry").get(0);
        assertEquals(Arrays.asList(org[1], org[2], std.getLong("id")),
                Arrays.asList(id(entry, "inspedeptid"), id(entry, "inspectorid"), id(entry, "inspectstd")));
        DynamicObjectCollection projs = entry.getDynamicObjectCollection("subprojentry");
        // Both standard rows are copied into the plan row's sub-items, not only the joined one.
        assertEquals(2, projs.size());
        assertEquals(Arrays.asList(org[1], org[2]), Arrays.asList(id(projs.get(0), "joindept"), id(projs.get(0), "joininspector")));
        // Only the row flagged isjoininspect gets the join department, the join inspector and
        // status P; the other row gets no department and some other status.
        assertEquals("P", projs.get(0).getString("joininspectstatus"));
        assertNull(projs.get(1).get("joindept"));
        assertFalse("P".equals(projs.get(1).getString("joininspectstatus")));
    }

    @Test
    public void joinInspBillRebuildsJoinItemsWithTheirSampling() {
        long[] org = org();
        long mat = store("bd_material");
        DynamicObject scheme = newObject("qcbd_sampscheme");
        // Lot quantities 1 to 100 sample 8 and accept 1, and the bill's quantity of 50 below falls
        // in this band.
        addRow(scheme, "entryentity", "lotqtyfrom", 1, "lotqtyto", 100, "sampqty", 8, "acceptqty", 1);
        DynamicObject std = newObject("qcbd_inspectionstd");
        addRow(std, "entryentity", "isjoininspect", true, "projsamp", save(scheme));
        addRow(std, "entryentity");
        save(std);
        DynamicObject type = transacType(org[0], false, MAT);
        plan(org[0], new long[]{MAT}, new Object[]{"materielid", mat, "inspectstd", std, "subprojentry", joinItems(std, org)});
        // materialqty 50 is looked up against the scheme band 1–100, giving sample quantity 8 and
        // accept quantity 1, as asserted below.
        DynamicObject bill = bill("qcp_joininspbill", "org", org[0], type, "matintoentity", new Object[]{"materialid", mat, "materialqty", 50});
        // A blank sub-item row is placed beforehand; only one row remains after matching, so the
        // list is rebuilt rather than appended to.
        addRow(bill.getDynamicObjectCollection("matintoentity").get(0), "inspsubentity");

        InspectProMatchServiceHelper.matchBillPro("joininsp", bill, rows(0));

        DynamicObject entry = bill.getDynamicObjectCollection("matintoentity").get(0);
        assertEquals(std.getLong("id"), id(entry, "inspectionstd"));
        DynamicObjectCollection projs = entry.getDynamicObjectCollection("inspsubentity");
        // Only the joined standard row becomes an item; the second, unflagged row is dropped.
        assertEquals(1, projs.size());
        DynamicObject proj = projs.get(0);
        assertEquals(Arrays.asList(org[1], org[2], scheme.getLong("id")),
                Arrays.asList(id(proj, "joindept"), id(proj, "joininspector"), id(proj, "projsamp")));
        assertFalse(proj.getString("uquuid").isEmpty());
        assertEquals(0, BigDecimal.valueOf(8).compareTo(proj.getBigDecimal("projsampqty")));
        assertEquals(0, BigDecimal.ONE.compareTo(proj.getBigDecimal("projacceptqty")));
    }

    @Test
    public void badDealBillMatchesFirstRowOnlyOntoHeader() {
        long[] org = org();
        long mat = store("bd_material");
        DynamicObject type = transacType(org[0], false, MAT);
        plan(org[0], new long[]{MAT}, new Object[]{"materielid", mat, "inspectorg", org[1], "inspectuser", org[2]});
        DynamicObject bill = bill("qcnp_invbalbaddeal", "org", org[0], type, "materialentry",
                new Object[]{"materielid", mat}, new Object[]{"materielid", store("bd_material")});
        // Only row 1 is asked for, and its material has no plan row.
        Set<Integer> rows = rows(1);

        InspectProMatchServiceHelper.matchBillPro("baddeal", bill, rows);

        // The matcher replaced the requested indexes with row 0 in the caller's set, so only the
        // first row is used for a bad-deal bill.
        assertEquals(Collections.singleton(0), rows);
        // Row 0's plan values land on the bill header, not on a row.
        assertEquals(Arrays.asList(org[1], org[2]), Arrays.asList(id(bill, "inspedepartment"), id(bill, "inspector")));
    }

    @Test
    public void transacTypeDefaultOfTheOrgAndChangedDimensions() {
        long[] org = org();
        long biztype = store("bd_biztype");
        // A default type of another org with the same business type must not be picked.
        store("qcbd_transactype", "org", org()[0], "biztypeid", biztype, "enable", "1", "isdefault", "1");
        // Enabled but not default, so it must be skipped.
        store("qcbd_transactype", "org", org[0], "biztypeid", biztype, "enable", "1", "isdefault", "0");
        // Default but disabled (enable 0), so it must be skipped as well.
        store("qcbd_transactype", "org", org[0], "biztypeid", biztype, "enable", "0", "isdefault", "1");
        // The only enabled default of this org and business type, and it is also flagged for item
        // modification.
        long expected = store("qcbd_transactype", "org", org[0], "biztypeid", biztype, "enable", "1", "isdefault", "1",
                "inspitemmodflg", true);

        DynamicObject found = TransacTypeHelper.getFirstDefaultTransacType(org[0], biztype);

        assertEquals(expected, found.getLong("id"));
        assertTrue(SysInspectParamHelper.isInspItemMod(found));
        // A business type with no stored type yields null.
        assertNull(TransacTypeHelper.getFirstDefaultTransacType(org[0], store("bd_biztype")));
        DynamicObject matSup = transacType(org[0], false, MAT, SUP);
        // The same two dimensions in another order, with the other boolean argument, count as
        // unchanged.
        assertFalse(TransacTypeHelper.isChangeDimenOfTransacType(matSup, transacType(org[0], true, SUP, MAT)));
        // Replacing SUP by BIZ counts as a change.
        assertTrue(TransacTypeHelper.isChangeDimenOfTransacType(matSup, transacType(org[0], false, MAT, BIZ)));
    }
}
