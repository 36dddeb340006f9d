package kd.qmc.qcbd.common.constant;

/**
 * Inspection-plan (qcbd_inspectpro) constants.
 */
public class InspectproConst {

    /** entryentity fields cleared when the material dimension is deselected. */
    public static final String[] BIZMATFIELD = {"materielid", "materieltype", "setuptype"};

    /** entryentity fields cleared when the process-route dimension is deselected. */
    public static final String[] BIZTECFIELD = {"qroute", "processseq", "operationno"};

    /**
     * Setup type of a plan entry (entryentity.setuptype).
     */
    public enum SETUPENUM {
        /**
         * The stored setuptype is getValue(), "A"; name() gives "MAT", which is not the same.
         */
        MAT("A");

        private final String value;

        SETUPENUM(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
