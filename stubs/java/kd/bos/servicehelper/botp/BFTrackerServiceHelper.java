// Stand-in for the platform's push-down link tracker: target bills of source bills, from stored botp_bfrecord links.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /**
     * The bills pushed from the given source bills, keyed by target entity number.
     */
    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long[] srcBillIds) {
        QFilter filter = new QFilter("srcentity", "=", srcEntity).and("srcbillid", "in", srcBillIds);
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : QueryServiceHelper.query("botp_bfrecord", "tgtentity,tgtbillid", filter.toArray())) {
            targets.computeIfAbsent(link.getString("tgtentity"), k -> new HashSet<>()).add(link.getLong("tgtbillid"));
        }
        return targets;
    }
}
