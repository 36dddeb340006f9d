/*
 * Drives InventoryInspHelper against stored records: plan sub rows that grow and shrink as
 * inspection and bad-deal bills are audited and unaudited, check objects tying bill rows to plan
 * rows, the incheck flag and last inspection date of inventory and material info, row deletion in
 * intermediate bills, scheme loading order and the add-permission check. Requests are built with
 * InspectResultHelper. Every stored record takes its id from a shared counter, so each test works
 * on rows of its own, and most assertions reload records to see what the helper saved.
 */
package kd.qmc.qcbd.business.commonmodel.helper.invhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspres.InspectResultHelper;

/**
 * Inventory inspection: plans kept in step with audited inspection and bad-deal bills, inventory inspection
 * info, intermediate rows, schemes and the permission pre-check.
 */
public class InventoryInspHelperTest {

    /**
     * Three dates in increasing order, used where the latest of several dates is picked.
     */
    private static final Date DAY1 = new Date(1_700_000_000_000L);
    private static final Date DAY2 = new Date(1_710_000_000_000L);
    private static final Date DAY3 = new Date(1_720_000_000_000L);

    /**
     * Incremented for each object built by obj, so every stored record gets a new id; some tests
     * read back ids taken from this counter.
     */
    private static long nextId = 8_000_100L;

    /**
     * keyValues alternates field name and value; an odd count would index past the end, and a name
     * that is not a String would fail the cast.
     */
    private static DynamicObject set(DynamicObject object, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        // The id is set before the key-value pairs, so a pair named id would replace it.
        object.set("id", nextId++);
        return set(object, keyValues);
    }

    private static DynamicObject row(DynamicObject owner, String entry, Object... keyValues) {
        return set(owner.getDynamicObjectCollection(entry).addNew(), keyValues);
    }

    private static void save(DynamicObject... objects) {
        SaveServiceHelper.save(objects);
    }

    private static DynamicObject reload(DynamicObject object) {
        // Loads the stored copy by key and entity, so assertions see what was saved rather than
        // the in-memory object; the tests below expect null for a deleted record.
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDataEntityType().getName());
    }

    /** An inspection object of the source entity linking the plan row to the bill; returns its id. */
    private static long insObj(DynamicObject plan, DynamicObject matRow, long billId, String srcEntity) {
        DynamicObject obj = obj("qcbd_insobj_other", "srcentitynumber", srcEntity,
                "srcbillid", plan.getPkValue().toString(), "srcentryid", matRow.getPkValue().toString());
        row(obj, "entryentity", "ass_billid", String.valueOf(billId));
        save(obj);
        return obj.getLong("id");
    }

    private static JSONArray request(String entity, String operate, long billId) {
        // Wraps one request for a single bill id in an array, the shape updateInspPlanInfo and
        // updateInvIncheck receive.
        return new JSONArray(Collections.<Object>singletonList(InspectResultHelper.buildRequestObj("proc8", "flag8",
                operate, entity, Collections.<Object>singleton(billId))));
    }

    private static DynamicObjectCollection subRows(DynamicObject plan) {
        // Reloads the plan each time, so each call is a fresh snapshot of the first material row's
        // sub rows.
        return reload(plan).getDynamicObjectCollection("materialentry").get(0).getDynamicObjectCollection("subentryentity");
    }

    private static void assertQty(int qty, DynamicObject sub) {
        assertEquals(0, new BigDecimal(qty).compareTo(sub.getBigDecimal("dealqty")));
        // Base quantities in these fixtures are always ten times the quantity, so both fields are
        // checked together.
        assertEquals(0, new BigDecimal(qty * 10).compareTo(sub.getBigDecimal("dealqtybase")));
    }

    /** Audits then unaudits a bill whose rows (check-object source, quantity, row key and value) point at the plan row. */
    private static DynamicObjectCollection[] auditAndUnaudit(String entity, String entry, String qtyField, String baseField,
                                                             DynamicObject plan, Object[][] rows) {
        // Each rows entry is {source entity, quantity, key field, key value}: the quantity goes
        // into qtyField and ten times it into baseField, and the key pair is what plan sub rows
        // are matched on in the tests below.
        DynamicObject matRow = plan.getDynamicObjectCollection("materialentry").get(0);
        DynamicObject bill = obj(entity);
        for (Object[] r : rows) {
            row(bill, entry, "chkobjid", insObj(plan, matRow, bill.getLong("id"), (String) r[0]),
                    qtyField, r[1], baseField, (Integer) r[1] * 10, r[2], r[3]);
        }
        save(bill);
        // The sub rows are read between the two calls so the audit result is kept before the
        // unaudit reverses it.
        InventoryInspHelper.updateInspPlanInfo(request(entity, "audit", bill.getLong("id")), entity);
        DynamicObjectCollection audited = subRows(plan);
        InventoryInspHelper.updateInspPlanInfo(request(entity, "unaudit", bill.getLong("id")), entity);
        return new DynamicObjectCollection[]{audited, subRows(plan)};
    }

    private static DynamicObject plan(Object... subKeyValues) {
        DynamicObject plan = obj("qcnp_invinspectplan");
        // A plan with one material row holding one sub row set from the given pairs;
        // auditAndUnaudit relies on that first material row.
        row(row(plan, "materialentry"), "subentryentity", subKeyValues);
        save(plan);
        return plan;
    }

    @Test
    public void inspectionAuditAddsToTheMatchingRowOrANewRowAndUnauditDropsARowAtZero() {
        // The plan row holds 5 for DAY1. Audit adds 3 on DAY1 to it, giving 8, and 4 on DAY2
        // starts a new row with result A; the 9 from a check object of another source entity is
        // left out. Unaudit takes 3 back off, leaving 5, and removes the DAY2 row once it reaches
        // 0.
        DynamicObject plan = plan("inspresult", "A", "newarrdate", DAY1, "dealqty", 5, "dealqtybase", 50);
        String src = "qcnp_invinspectplan";
        DynamicObjectCollection[] subs = auditAndUnaudit("qcnp_invbalinspec", "matintoentity", "qualiqty", "basequaliqty",
                plan, new Object[][]{{src, 3, "newarrdate", DAY1}, {src, 4, "newarrdate", DAY2}, {"qcnp_other", 9, "newarrdate", DAY1}});
        assertEquals(2, subs[0].size());
        assertQty(8, subs[0].get(0));
        assertQty(4, subs[0].get(1));
        assertEquals("A", subs[0].get(1).getString("inspresult"));
        assertEquals(DAY2, subs[0].get(1).getDate("newarrdate"));
        // A new row also gets this fixed handling method id.
        assertEquals(1458731434154988544L, subs[0].get(1).getLong("handmethod"));
        assertEquals(1, subs[1].size());
        assertQty(5, subs[1].get(0));
    }

    @Test
    public void badDealAuditAddsByHandlingModeAndLeavesPickAlone() {
        // Two handling modes stored back to back, so their ids are the last two taken from the
        // counter.
        save(obj("qcbd_badhandmode"), obj("qcbd_badhandmode"));
        long mode1 = nextId - 2;
        long mode2 = nextId - 1;
        // The plan row holds 2 under mode1. Audit adds 3 under mode1, giving 5, starts a new B row
        // of 2 for mode2, and adds nothing for the PICK row of 1; unaudit leaves only the original
        // row of 2.
        DynamicObject plan = plan("inspresult", "B", "handmethod", mode1, "dealqty", 2, "dealqtybase", 20);
        String src = "qcnp_invinspectplan";
        DynamicObjectCollection[] subs = auditAndUnaudit("qcnp_invbalbaddeal", "materialentry", "unqualiqty", "baseqty",
                plan, new Object[][]{{src, 3, "newhandmode", mode1}, {src, 2, "newhandmode", mode2},
                        {src, 1, "newhandmode", InventoryInspHelper.PICK}});
        assertEquals(2, subs[0].size());
        assertQty(5, subs[0].get(0));
        assertQty(2, subs[0].get(1));
        assertEquals("B", subs[0].get(1).getString("inspresult"));
        assertEquals(mode2, subs[0].get(1).getLong("handmethod"));
        assertEquals(1, subs[1].size());
        assertQty(2, subs[1].get(0));
    }

    @Test
    public void checkObjectsOfOtherBillsAreLeftOutAndObjectsLeadToTheirPlans() {
        DynamicObject plan = plan();
        DynamicObject matRow = plan.getDynamicObjectCollection("materialentry").get(0);
        DynamicObject bill = obj("qcnp_invbalinspec");
        // Both objects point at the same plan row, but only the first names this bill; the second
        // names an id no bill uses and must be left out.
        long kept = insObj(plan, matRow, bill.getLong("id"), "qcnp_invinspectplan");
        row(bill, "matintoentity", "chkobjid", kept);
        row(bill, "matintoentity", "chkobjid", insObj(plan, matRow, nextId++, "qcnp_invinspectplan"));
        save(bill);
        // The query supplies the chkobjid of each bill row, and the result is keyed by check
        // object id.
        Map<Long, List<DynamicObject>> objInfo = InventoryInspHelper.getCheckObjInfo(Collections.<Object>singleton(bill.getLong("id")),
                QueryServiceHelper.query("qcnp_invbalinspec", "matintoentity.chkobjid chkobjid",
                        new QFilter("id", "=", bill.getLong("id")).toArray()));
        assertEquals(Collections.singleton(kept), objInfo.keySet());
        // getInspPlanInfo goes from those objects to their plan, keyed by plan id, and the loaded
        // plan carries the material row the object names.
        Map<Long, DynamicObject> plans = InventoryInspHelper.getInspPlanInfo(objInfo);
        assertEquals(matRow.getLong("id"), plans.get(plan.getLong("id")).getDynamicObjectCollection("materialentry")
                .get(0).getLong("id"));
    }

    /**
     * In these tests datasource A records are keyed by inventory id and B records by material id,
     * with 0 for the other key.
     */
    private static DynamicObject info(String source, long invId, long materialId, boolean incheck) {
        DynamicObject info = obj("qcnp_invinsp_info", "datasource", source, "inventoryid", invId, "materialid", materialId,
                "incheck", incheck, "lastinspdate", DAY3);
        save(info);
        return info;
    }

    /**
     * A plan with one material row for the given inventory, material, check status and incheck
     * flag.
     */
    private static DynamicObject plan(Date created, long invId, long materialId, String checkStatus, boolean incheck) {
        DynamicObject plan = obj("qcnp_invinspectplan", "createtime", created);
        row(plan, "materialentry", "nowinvid", invId, "materialid", materialId, "checkcomstatus", checkStatus, "incheck", incheck);
        save(plan);
        return plan;
    }

    @Test
    public void auditClearsAndUnauditSetsIncheckOfInventoryAndMaterialInfo() {
        // The audited plan has two rows in status A with incheck set, matched by an A info for
        // inventory 8_000_021 and a B info for material 8_000_003; the reopened plan has a blank
        // status and incheck cleared, as does its A info.
        DynamicObject audited = plan(DAY1, 8_000_021L, 8_000_002L, "A", true);
        row(audited, "materialentry", "materialid", 8_000_003L, "checkcomstatus", "A", "incheck", true);
        save(audited);
        DynamicObject reopened = plan(DAY1, 8_000_022L, 8_000_004L, " ", false);
        DynamicObject invInfo = info("A", 8_000_021L, 0L, true);
        DynamicObject matInfo = info("B", 0L, 8_000_003L, true);
        DynamicObject reopenedInfo = info("A", 8_000_022L, 0L, false);
        // No bill with id 8_000_099 is stored here; the audit is expected to clear incheck on the
        // info records and rows of the status A plan, leaving lastinspdate at DAY3.
        InventoryInspHelper.updateInvIncheck(request("qcnp_invbalinspec", "audit", 8_000_099L), "qcnp_invbalinspec");
        assertFalse(reload(invInfo).getBoolean("incheck"));
        assertFalse(reload(matInfo).getBoolean("incheck"));
        assertEquals(DAY3, reload(invInfo).getDate("lastinspdate"));
        for (DynamicObject matRow : reload(audited).getDynamicObjectCollection("materialentry")) {
            assertFalse(matRow.getBoolean("incheck"));
        }
        // Unaudit of a bad-deal bill sets incheck again on the blank-status plan and its info, and
        // leaves the audited inventory info cleared.
        InventoryInspHelper.updateInvIncheck(request("qcnp_invbalbaddeal", "unaudit", 8_000_099L), "qcnp_invbalbaddeal");
        assertTrue(reload(reopenedInfo).getBoolean("incheck"));
        assertTrue(reload(reopened).getDynamicObjectCollection("materialentry").get(0).getBoolean("incheck"));
        assertFalse(reload(invInfo).getBoolean("incheck"));
    }

    @Test
    public void ignoredPlansAreLeftOutOfTheLastInspectionDate() {
        // Inventory 8_000_031 has plans on DAY1 and DAY3, and material 8_000_005 has plans on
        // DAY1, DAY2 and DAY3; the DAY3 plan is passed as ignored.
        plan(DAY1, 8_000_031L, 8_000_005L, "", false);
        DynamicObject ignored = plan(DAY3, 8_000_031L, 8_000_005L, "", false);
        plan(DAY2, 0L, 8_000_005L, "", false);
        DynamicObject invInfo = info("A", 8_000_031L, 0L, true);
        DynamicObject matInfo = info("B", 0L, 8_000_005L, true);
        DynamicObject noPlanInfo = info("B", 0L, 8_000_006L, true);
        // With the DAY3 plan ignored, the inventory's latest plan is DAY1 and the material's is
        // DAY2, since the DAY2 plan has inventory 0; material 8_000_006 has no plan, so its date
        // stays null and its incheck is cleared, matching the false argument.
        InventoryInspHelper.updateInvInspInfos(Collections.singleton(8_000_031L),
                new HashSet<>(Arrays.asList(8_000_005L, 8_000_006L)), false, Collections.singleton(ignored.getLong("id")));
        assertEquals(DAY1, reload(invInfo).getDate("lastinspdate"));
        assertEquals(DAY2, reload(matInfo).getDate("lastinspdate"));
        assertNull(reload(noPlanInfo).getDate("lastinspdate"));
        assertFalse(reload(noPlanInfo).getBoolean("incheck"));
    }

    @Test
    public void deleteImminvEntryDropsWholeBillsOrOnlyTheChosenRows() {
        DynamicObject whole = obj("qcnp_imminv_model");
        DynamicObject partial = obj("qcnp_imminv_model");
        for (DynamicObject bill : new DynamicObject[]{whole, partial}) {
            row(bill, "exedetail");
            row(bill, "exedetail");
        }
        save(whole, partial);
        DynamicObjectCollection wholeRows = whole.getDynamicObjectCollection("exedetail");
        DynamicObjectCollection partialRows = partial.getDynamicObjectCollection("exedetail");
        // Every row of the first bill is listed, so that whole bill is deleted; the second bill
        // loses only its first row.
        InventoryInspHelper.deleteImminvEntry(new HashSet<>(Arrays.asList(whole.getLong("id"), partial.getLong("id"))),
                new HashSet<>(Arrays.asList(wholeRows.get(0).getLong("id"), wholeRows.get(1).getLong("id"),
                        partialRows.get(0).getLong("id"))));
        assertNull(reload(whole));
        DynamicObjectCollection left = reload(partial).getDynamicObjectCollection("exedetail");
        assertEquals(1, left.size());
        assertEquals(partialRows.get(1).getLong("id"), left.get(0).getLong("id"));
    }

    @Test
    public void schemesLoadInTheGivenOrder() {
        DynamicObject first = obj("qcbd_invimpschem", "name", "b8");
        DynamicObject second = obj("qcbd_invimpschem", "name", "a8");
        save(first, second);
        QFilter filter = new QFilter("id", "in", Arrays.asList(first.getLong("id"), second.getLong("id")));
        // Without an order the first saved scheme, b8, comes first; ordering by name puts a8
        // first.
        assertEquals("b8", InventoryInspHelper.getInvSchemes(filter)[0].getString("name"));
        assertEquals("a8", InventoryInspHelper.getInvSchemes(filter, "name")[0].getString("name"));
    }

    @Test
    public void permissionCheckLogsTheMissingAddPermissionOnEachScheme() {
        DynamicObject scheme = obj("qcbd_invimpschem");
        // The scheme starts with one log row in result A.
        row(scheme, "entryentitylog", "execres", "A");
        DynamicObject user = obj("bos_user");
        DynamicObject admin = obj("bos_user", "isadmin", true);
        save(scheme, user, admin);
        List<Long> schemeIds = Collections.singletonList(scheme.getLong("id"));
        RequestContext.get().setCurrUserId(user.getLong("id"));
        // The second argument is the organisation the check runs in; 8_000_043 matches the org of
        // the permission row stored below.
        Map<String, Object> denied = InventoryInspHelper.permissionCheck(schemeIds, 8_000_043L);
        // The user has no permission row yet, so the errInvSb message carries the expected
        // permission text.
        assertTrue(denied.get("errInvSb").toString().contains("新增权限"));
        DynamicObjectCollection log = reload(scheme).getDynamicObjectCollection("entryentitylog");
        // The log still has one row, now result B with the same message, so the earlier A row is
        // not kept beside it.
        assertEquals(1, log.size());
        assertEquals("B", log.get(0).getString("execres"));
        assertEquals(denied.get("errInvSb"), log.get(0).getString("execlog_tag"));
        // A permission row for this user, org, app qcnp and entity qcnp_invinspectplan makes the
        // same check pass with an empty map.
        save(obj("bos_userperm", "user", user.getLong("id"), "org", 8_000_043L, "app", "qcnp",
                "entity", "qcnp_invinspectplan", "permitem", "47156aff000000ac"));
        assertTrue(InventoryInspHelper.permissionCheck(schemeIds, 8_000_043L).isEmpty());
        RequestContext.get().setCurrUserId(admin.getLong("id"));
        // The admin passes even in org 8_000_044, where no permission row exists.
        assertTrue(InventoryInspHelper.permissionCheck(schemeIds, 8_000_044L).isEmpty());
    }
}
