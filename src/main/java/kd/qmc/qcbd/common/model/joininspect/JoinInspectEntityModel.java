package kd.qmc.qcbd.common.model.joininspect;

/**
 * Join-inspect registration: the apply bill and its join-inspect bill entity numbers.
 */
public class JoinInspectEntityModel {

    private final String applyBill;
    private final String joinInspectBill;

    /**
     * Both numbers are fixed once built. The model has no setters and checks neither for null.
     */
    public JoinInspectEntityModel(String applyBill, String joinInspectBill) {
        this.applyBill = applyBill;
        this.joinInspectBill = joinInspectBill;
    }

    public String getApplyBill() {
        return applyBill;
    }

    public String getJoinInspectBill() {
        return joinInspectBill;
    }
}
