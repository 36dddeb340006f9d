package kd.qmc.qcbd.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Inspection-result constants.
 */
public class InspResultConst {

    /** App id of the inventory inspection app. */
    public static final String APP_QCNP = "qcnp";
    /** App id of the pre-inspection app. */
    public static final String APP_QCP = "qcp";
    /** Inspection-result entity. */
    public static final String INSPRESULT_ENTITY = "qcbd_inspresult";
    /** Bill type of the inspection result. */
    public static final Long INSPRESULT_BILLTYPE_ID = 1L;

    private static final Map<String, String> INSPRESULT_APP_MAP;
    private static final Map<String, Long> BILLTYPE_MAP;

    static {
        Map<String, String> appMap = new HashMap<>(4);
        // Both apps map to the same result entity and, below, to the same bill-type id.
        appMap.put(APP_QCNP, INSPRESULT_ENTITY);
        appMap.put(APP_QCP, INSPRESULT_ENTITY);
        // Both maps are read-only, so a put through the getters throws
        // UnsupportedOperationException.
        INSPRESULT_APP_MAP = Collections.unmodifiableMap(appMap);
        Map<String, Long> billTypeMap = new HashMap<>(4);
        billTypeMap.put(APP_QCNP, INSPRESULT_BILLTYPE_ID);
        billTypeMap.put(APP_QCP, INSPRESULT_BILLTYPE_ID);
        BILLTYPE_MAP = Collections.unmodifiableMap(billTypeMap);
    }

    /**
     * Source app id to inspection-result entity number.
     */
    public static Map<String, String> getInspresultAppMap() {
        return INSPRESULT_APP_MAP;
    }

    /**
     * Source app id to the bill-type id written to the result.
     */
    public static Map<String, Long> getBilltypeMap() {
        return BILLTYPE_MAP;
    }

    /**
     * Result status written to execstatus and to the source entry's fresultstatus.
     */
    public enum EXECSTATUSENUM {
        /**
         * The lower-case names are the status text: name() gives "completed" or "errored".
         */
        completed, errored
    }
}
