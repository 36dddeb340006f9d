// Stand-in for the platform's push-down link tracker: target bills of source bills.
package kd.bos.servicehelper.botp;

import java.util.HashSet;
import java.util.Map;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long[] srcBillIds) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }
}
