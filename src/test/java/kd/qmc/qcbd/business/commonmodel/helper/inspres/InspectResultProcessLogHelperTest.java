/*
 * Runs the processing-log helper against stored qcbd_inspres_poclog rows and checks each stage: a
 * W row per bill written on audit, locking that hands free or expired rows to a processor,
 * feedback status updates and deletion, and the lock timeout read from a system property. Each
 * test stores its rows under its own bill ids with ids from a shared counter, so tests do not see
 * each other's rows. The timeout test removes its property in a finally block because other tests
 * expect the 300-second default.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The processing log: rows written on audit, locked by a processor, given a feedback status and removed.
 */
public class InspectResultProcessLogHelperTest {

    /**
     * Incremented on every stored log, so no two rows share an id.
     */
    private static long nextId = 8_100_000L;

    private static DynamicObject newObject(String entity, long id) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        object.set("id", id);
        return object;
    }

    private static long storeLog(long billId, String status, String processor, Date start) {
        DynamicObject log = newObject("qcbd_inspres_poclog", nextId++);
        log.set("billid", billId);
        log.set("feedback_status", status);
        log.set("processor", processor);
        log.set("processstartdate", start);
        SaveServiceHelper.save(new DynamicObject[]{log});
        return log.getLong("id");
    }

    private static DynamicObject log(long logId) {
        return BusinessDataServiceHelper.loadSingle(logId, "qcbd_inspres_poclog");
    }

    @Test
    public void batchInsertNewLogsEachBillInStatusW() {
        // batchInsertNew records the current user name, so it is set on the request context first.
        RequestContext.get().setUserName("user8");
        DynamicObject bill = newObject("qcnp_invbalinspec", 8_100_900L);
        bill.set("billno", "B8-900");
        InspectResultProcessLogHelper.batchInsertNew(new DynamicObject[]{bill}, "audit");
        // Loads by billid, the bill's own id, not the log id.
        DynamicObject[] logs = BusinessDataServiceHelper.load("qcbd_inspres_poclog", "id",
                new QFilter("billid", "=", 8_100_900L).toArray());
        assertEquals(1, logs.length);
        assertEquals("qcnp_invbalinspec", logs[0].getString("entity"));
        assertEquals("B8-900", logs[0].getString("billno"));
        assertEquals("user8", logs[0].getString("username"));
        assertEquals("audit", logs[0].getString("opname"));
        assertEquals("W", logs[0].getString("feedback_status"));
    }

    @Test
    public void lockTakesFreeAndExpiredRowsButNotHeldOrStatusURows() {
        long now = System.currentTimeMillis();
        // With the default timeout of 300 seconds, the P row started 10 seconds ago is still held
        // and the one started an hour ago, 3600 seconds, has expired; the W row has no processor
        // and the U row is finished.
        long free = storeLog(8_100_901L, "W", "", null);
        long held = storeLog(8_100_902L, "P", "other", new Date(now - 10_000L));
        long expired = storeLog(8_100_903L, "P", "other", new Date(now - 3_600_000L));
        long done = storeLog(8_100_904L, "U", "other", null);
        // lockBillIds is given bill ids and returns the bill ids it took: 901, which was free, and
        // 903, which had expired.
        assertEquals(new HashSet<>(Arrays.asList(8_100_901L, 8_100_903L)), new HashSet<>(InspectResultProcessLogHelper
                .lockBillIds(Arrays.asList(8_100_901L, 8_100_902L, 8_100_903L, 8_100_904L), "me")));
        for (long taken : new long[]{free, expired}) {
            assertEquals("P", log(taken).getString("feedback_status"));
            assertEquals("me", log(taken).getString("processor"));
            // Taken rows are marked P for the new processor with a start time of now, which
            // restarts their expiry.
            assertTrue(log(taken).getDate("processstartdate").getTime() >= now);
        }
        // Rows that were not taken keep their processor and status.
        assertEquals("other", log(held).getString("processor"));
        assertEquals("U", log(done).getString("feedback_status"));
        assertEquals("other", log(done).getString("processor"));
    }

    @Test
    public void feedbackStatusAndDeleteLeaveStatusURows() {
        // Two logs of the same bill, one open in P and one finished in U, show which rows the
        // status calls and the delete touch.
        long open = storeLog(8_100_905L, "P", "me", null);
        long done = storeLog(8_100_905L, "U", "me", null);
        InspectResultProcessLogHelper.setFeedBackStatus(Collections.singletonList(8_100_905L), "E", "failed");
        assertEquals("E", log(open).getString("feedback_status"));
        assertEquals("failed", log(open).getString("errmsg_tag"));
        // A null message changes the status and leaves the earlier message, failed, in place.
        InspectResultProcessLogHelper.setFeedBackStatus(Collections.singletonList(8_100_905L), "S", null);
        assertEquals("S", log(open).getString("feedback_status"));
        assertEquals("failed", log(open).getString("errmsg_tag"));
        // The U row takes no part in either update.
        assertEquals("U", log(done).getString("feedback_status"));
        assertEquals("", log(done).getString("errmsg_tag"));
        // Deleting by bill id removes the open row only; the U row stays stored.
        InspectResultProcessLogHelper.delInspResLogs(Collections.singletonList(8_100_905L));
        assertNull(log(open));
        assertEquals("U", log(done).getString("feedback_status"));
    }

    @Test
    public void expiryFollowsTheStoredTimeoutElse300Seconds() {
        // No sysprop row under inspres_proc_config and timeout exists yet, so the default of 300
        // seconds applies.
        assertEquals(300, InspectResultProcessLogHelper.getEffectiveSeconds());
        DynamicObject timeout = newObject("bos_sysprop", 8_100_999L);
        timeout.set("group", "inspres_proc_config");
        timeout.set("key", "timeout");
        timeout.set("value", "45");
        SaveServiceHelper.save(new DynamicObject[]{timeout});
        try {
            long now = System.currentTimeMillis();
            // With 45 seconds, a start 30 seconds ago is still within the lock and not legal to
            // take, one 60 seconds ago is past it, and a null start counts as legal.
            assertFalse(InspectResultProcessLogHelper.processDateLegal(new Date(now - 30_000L)));
            assertTrue(InspectResultProcessLogHelper.processDateLegal(new Date(now - 60_000L)));
            assertTrue(InspectResultProcessLogHelper.processDateLegal(null));
            // A value that is not a whole number, 45s, falls back to 300.
            timeout.set("value", "45s");
            SaveServiceHelper.save(new DynamicObject[]{timeout});
            assertEquals(300, InspectResultProcessLogHelper.getEffectiveSeconds());
        } finally {
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("bos_sysprop"), new Object[]{8_100_999L});
        }
    }
}
