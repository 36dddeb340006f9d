/*
 * Tests the submit plug-ins for inspection results against stored data. Each test stores a source
 * bill with two entries and its inspection object, runs one plug-in's submit transaction on that
 * bill, and reloads what was saved. The checks cover how many result bills are made and which
 * entry each links to. They also cover the result id written back to the inspection object and the
 * resultstatus of each source entry. Two failures are tested as well: a disabled code rule and a
 * first-entry key that is not numeric.
 */
package kd.qmc.qcbd.business.commonmodel.baseplugin.insresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.business.commonmodel.plugin.AbstractInspResultOperationServicePlugIn;
import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;

/**
 * Each submit plug-in run as the platform runs it, on a bill with two entries and its inspection object.
 */
public class SubmitResultPluginTest {

    /**
     * Every bill, inspection object and entry takes its id from this counter, so ids are distinct;
     * being static, it keeps rising across tests rather than restarting.
     */
    private static long nextId = 3_000_100L;

    /**
     * Runs before every test and saves the rule with enable true, since one test turns this rule
     * off.
     */
    @Before
    public void codeRule() {
        DynamicObject rule = newObject("bos_coderule", 3_000_001L);
        rule.set("bizobject", "qcbd_inspresult");
        rule.set("prefix", "T3-");
        rule.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[]{rule});
        DynamicObject biztype = newObject("bd_biztype", 3_000_002L);
        biztype.set("number", "qcpp-002");
        SaveServiceHelper.save(new DynamicObject[]{biztype});
    }

    private static DynamicObject newObject(String entity, long id) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        object.set("id", id);
        return object;
    }

    /** Stores a bill with two entries (its quantity or bad-deal handling method per entry) and its inspection object; returns the bill id. */
    private static long storeBill(String entity, String entryKey, String qtyField, Object[] qtys, String[] firstEntryKeys) {
        long billId = nextId++;
        DynamicObject bill = newObject(entity, billId);
        bill.set("billno", "B" + billId);
        // The bill and its inspection object both point at the business type saved in codeRule, id
        // 3_000_002.
        bill.set("biztype", 3_000_002L);
        DynamicObject inspObj = newObject("qcbd_insobj_other", nextId++);
        inspObj.set("biztype", 3_000_002L);
        // The text bill id in srcbillid ties the inspection object to its bill; inspObj(billId)
        // finds it by this value.
        inspObj.set("srcbillid", String.valueOf(billId));
        for (int i = 0; i < qtys.length; i++) {
            long entryId = nextId++;
            DynamicObject row = bill.getDynamicObjectCollection(entryKey).addNew();
            row.set("id", entryId);
            // a bad-deal entry is given by its handling method, with 2 unqualified
            row.set(qtys[i] instanceof String ? "handmethed" : qtyField, qtys[i]);
            if (qtys[i] instanceof String) {
                row.set("unqualiqty", 2);
            }
            DynamicObject link = inspObj.getDynamicObjectCollection("entryentity").addNew();
            link.set("ass_billid", String.valueOf(billId));
            link.set("ass_billentryid", entryId);
            link.set("ass_entitynumber", entity);
            link.set("ass_entrynumber", entryKey);
            // Without firstEntryKeys, each link gets entryKey plus "_" plus the entry id. For
            // example, in a first run the first entry of the first bill, id 3_000_102, gives
            // matintoentity_3000102.
            link.set("ass_inspfirstentrykey", firstEntryKeys == null ? entryKey + "_" + entryId : firstEntryKeys[i]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill, inspObj});
        return billId;
    }

    private static void submit(AbstractInspResultOperationServicePlugIn plugin, String entity, long billId) {
        Map<String, Object> operateMeta = new HashMap<>();
        // The operate meta names the triggering bill id as text, with its entity and app, before
        // only the submit transaction step is run.
        operateMeta.put("trigger_billids", Collections.singletonList(String.valueOf(billId)));
        operateMeta.put("trigger_entitynumber", entity);
        operateMeta.put("trigger_appid", "qcnp");
        plugin.setOperateMeta(operateMeta);
        plugin.beginOperationTransaction(new BeginInspResOperationTransactionArgs("submit"));
    }

    private static DynamicObject[] results(long billId) {
        return BusinessDataServiceHelper.load("qcbd_inspresult", "id", new QFilter("ass_billid", "=", billId).toArray());
    }

    private static DynamicObject inspObj(long billId) {
        return BusinessDataServiceHelper.load("qcbd_insobj_other", "id", new QFilter("srcbillid", "=", String.valueOf(billId)).toArray())[0];
    }

    private static String status(String entity, String entryKey, long billId, int row) {
        return BusinessDataServiceHelper.loadSingle(billId, entity).getDynamicObjectCollection(entryKey).get(row).getString("resultstatus");
    }

    /**
     * Checks the case where exactly one result is made, from entry 0. The quantity is compared
     * with compareTo, so 8 and 8.00 match. The number must start with the rule's T3- prefix. The
     * single split-batch row points back to entry 0, the first link holds the result id, and entry
     * 0 is completed.
     */
    private static void assertOneResult(long billId, String entity, String entryKey, String qtyField, BigDecimal qty) {
        DynamicObject[] results = results(billId);
        assertEquals(1, results.length);
        DynamicObject result = results[0];
        DynamicObject firstEntry = BusinessDataServiceHelper.loadSingle(billId, entity).getDynamicObjectCollection(entryKey).get(0);
        assertEquals(firstEntry.getLong("id"), result.getLong("ass_billentryid"));
        assertEquals(0, qty.compareTo(result.getBigDecimal(qtyField)));
        assertTrue(result.getString("billno").startsWith("T3-"));
        assertEquals(1, result.getDynamicObjectCollection("splitbatchentity").size());
        assertEquals(firstEntry.getLong("id"), result.getDynamicObjectCollection("splitbatchentity").get(0).getLong("m_srcbillentryid_direct"));
        assertEquals(String.valueOf(result.getLong("id")), inspObj(billId).getDynamicObjectCollection("entryentity").get(0).getString("ass_inspresbillid"));
        assertEquals("completed", status(entity, entryKey, billId, 0));
    }

    /**
     * Quantities 8 and 0: only the 8 yields a result, carried as ck_qualifqty, while the second
     * entry's resultstatus stays a single space.
     */
    @Test
    public void inspectSubmitSkipsZeroQualifiedEntry() {
        long billId = storeBill("qcnp_invbalinspec", "matintoentity", "qualiqty", new Object[]{8, 0}, null);
        submit(new InspectSubmitResultPlugin(), "qcnp_invbalinspec", billId);
        assertOneResult(billId, "qcnp_invbalinspec", "matintoentity", "ck_qualifqty", new BigDecimal(8));
        assertEquals(" ", status("qcnp_invbalinspec", "matintoentity", billId, 1));
    }

    /**
     * Handling methods R and T: only R yields a result, with the unqualified quantity of 2 set by
     * storeBill and ck_handmethed "qcnpR".
     */
    @Test
    public void baddealSubmitSkipsTransferHandling() {
        long billId = storeBill("qcnp_invbalbaddeal", "materialentry", "unqualiqty", new Object[]{"R", "T"}, null);
        submit(new BaddealSubmitResultPlugin(), "qcnp_invbalbaddeal", billId);
        assertOneResult(billId, "qcnp_invbalbaddeal", "materialentry", "ck_unqualifqty", new BigDecimal(2));
        assertEquals("qcnpR", results(billId)[0].getString("ck_handmethed"));
        assertEquals(" ", status("qcnp_invbalbaddeal", "materialentry", billId, 1));
    }

    /**
     * Quantities 3 and 4 both yield results, and the second entry is completed too.
     */
    @Test
    public void urgentpassSubmitPassesEveryEntry() {
        long billId = storeBill("qcnp_urgentpass", "materialentry", "qty", new Object[]{3, 4}, null);
        submit(new UrgentpassSubmitResultPlugin(), "qcnp_urgentpass", billId);
        assertEquals(2, results(billId).length);
        assertEquals("completed", status("qcnp_urgentpass", "materialentry", billId, 1));
    }

    /**
     * The rule is disabled after the bill is stored, so the submit must throw KDBizException and
     * leave no result for the bill.
     */
    @Test
    public void missingCodeRuleStopsTheSubmitWithNothingSaved() {
        long billId = storeBill("qcnp_invbalinspec", "matintoentity", "qualiqty", new Object[]{8, 5}, null);
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(3_000_001L, "bos_coderule");
        rule.set("enable", false);
        SaveServiceHelper.save(new DynamicObject[]{rule});
        try {
            submit(new InspectSubmitResultPlugin(), "qcnp_invbalinspec", billId);
            fail("a submit without a code rule must stop");
        } catch (KDBizException expected) {
            assertEquals(0, results(billId).length);
        }
    }

    /**
     * The urgent-pass bill only looks on, while the inspect bill's second key has no number after
     * its prefix. Submitting the inspect bill must throw and save no result. It must also write
     * "0" as the result id on every link and mark both entries errored, while the other bill's
     * first entry keeps an empty status.
     */
    @Test
    public void nonNumericFirstEntryKeyMarksEntriesErrored() {
        long billId = storeBill("qcnp_urgentpass", "materialentry", "qty", new Object[]{3, 4}, null);
        long badId = storeBill("qcnp_invbalinspec", "matintoentity", "qualiqty", new Object[]{8, 5},
                new String[]{"matintoentity_1", "matintoentity_x"});
        try {
            submit(new InspectSubmitResultPlugin(), "qcnp_invbalinspec", badId);
            fail("a non-numeric first-entry key must fail the submit");
        } catch (KDBizException expected) {
            assertEquals(0, results(badId).length);
            for (DynamicObject entry : inspObj(badId).getDynamicObjectCollection("entryentity")) {
                assertEquals("0", entry.getString("ass_inspresbillid"));
            }
            assertEquals("errored", status("qcnp_invbalinspec", "matintoentity", badId, 0));
            assertEquals("errored", status("qcnp_invbalinspec", "matintoentity", badId, 1));
            assertEquals("", status("qcnp_urgentpass", "materialentry", billId, 0));
        }
    }
}
