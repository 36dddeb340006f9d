package kd.qmc.qcbd.business.helper;

/**
 * Inspection-object entity lookup.
 */
public class InspObjectHelper {

    /**
     * Inspection-object entity used for every source app.
     */
    public static final String INSOBJ_OTHER = "qcbd_insobj_other";

    /**
     * Returns the inspection-object entity number for a source app id.
     */
    public static String getInspObjEntityNumberByAppid(String appId) {
        // The same entity is returned for every appId, including null and unknown ones.
        return INSOBJ_OTHER;
    }
}
