package kd.qmc.qcbd.common.model;

/**
 * Target field names for copying inspection-standard rows into project rows. The names are the
 * same for join-inspection (inspsubentity) and apply (subprojentry) rows; only the unit field
 * may be changed.
 */
public class InspectProjModel {

    private final boolean joinInspect;
    /**
     * The only changeable name, "unit" by default. Setting null makes getUnitField return null.
     */
    private String unitField = "unit";

    /**
     * @param joinInspect true for join-inspection rows, false for apply rows
     */
    public InspectProjModel(boolean joinInspect) {
        this.joinInspect = joinInspect;
    }

    public void setUnitField(String unitField) {
        this.unitField = unitField;
    }

    /**
     * Each getter returns a fixed name, so changing one renames that field for both kinds of row.
     * JoinInspectHelper reads "stdentryid" and "isjoininspect" under these same names to pair
     * items.
     */
    public String getStdEntryId() {
        return "stdentryid";
    }

    public String getIsJoinInspectField() {
        return "isjoininspect";
    }

    /**
     * setCKProjectSampleRow writes this same field name directly.
     */
    public String getProjSampField() {
        return "projsamp";
    }

    public String getCheckItemsField() {
        return "checkitems";
    }

    public String getUnitField() {
        return unitField;
    }

    public String getCheckContentField() {
        return "checkcontent";
    }

    public String getCheckMethodField() {
        return "checkmethod";
    }

    public String getCheckBasisField() {
        return "checkbasis";
    }

    public String getCheckInstructField() {
        return "checkinstruct";
    }

    public String getCheckFreqField() {
        return "checkfreq";
    }

    public String getKeyQualityField() {
        return "keyquality";
    }

    public String getNormTypeField() {
        return "normtype";
    }

    public String getMatchFlagField() {
        return "matchflag";
    }

    public String getSpecValueField() {
        return "specvalue";
    }

    public String getTopValueField() {
        return "topvalue";
    }

    public String getDownValueField() {
        return "downvalue";
    }
}
