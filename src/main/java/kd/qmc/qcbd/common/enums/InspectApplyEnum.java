package kd.qmc.qcbd.common.enums;

/**
 * Inspection-apply enums.
 */
public class InspectApplyEnum {

    /**
     * Join-inspect status of an apply item (subprojentry.joininspectstatus).
     */
    public enum JOININSPECTSTATUS_ENUM {
        /**
         * Only P is defined, and name() gives "P".
         */
        P
    }
}
