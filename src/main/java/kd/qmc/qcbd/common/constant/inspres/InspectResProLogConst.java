package kd.qmc.qcbd.common.constant.inspres;

/**
 * Inspection-result processing log constants.
 */
public class InspectResProLogConst {

    /**
     * feedback_status of qcbd_inspres_poclog: W new, P processing.
     */
    public enum FEEDBACK_STATUS_ENUM {
        /**
         * The names themselves, W and P, are the status values.
         */
        W, P
    }
}
