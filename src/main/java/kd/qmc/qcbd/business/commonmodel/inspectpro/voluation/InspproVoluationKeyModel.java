/*
 * Holds the field keys a caller passes in to say where scheme computation reads and writes on its
 * bill. Every key defaults to an empty string except the inspection org key, which defaults to
 * org.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation;

/**
 * 检验方案算定参数外界传入类
 */
public class InspproVoluationKeyModel {
    /**
     * 单据分录key
     */
    private String entryKey = "";
    /**
     * 单据上的inspectorgkey
     */
    private String inspectOrgKey = "org";
    /**
     * 检验部门
     */
    private String inspectDeptKey = "";
    /**
     * 送检人
     */
    private String inspectUserKey = "";
    /**
     * 检验标准
     */
    private String inspectStdKey = "";
    /**
     * 抽样
     */
    private String inspectSampKey = "";
    /**
     * 检验方式
     */
    private String inspectWsKey = "";

    public String getInspectOrgKey() {
        return inspectOrgKey;
    }

    public void setInspectOrgKey(String inspectOrgKey) {
        this.inspectOrgKey = inspectOrgKey;
    }

    public String getInspectDeptKey() {
        return inspectDeptKey;
    }

    public void setInspectDeptKey(String inspectDeptKey) {
        this.inspectDeptKey = inspectDeptKey;
    }

    public String getInspectUserKey() {
        return inspectUserKey;
    }

    public void setInspectUserKey(String inspectUserKey) {
        this.inspectUserKey = inspectUserKey;
    }

    public String getInspectStdKey() {
        return inspectStdKey;
    }

    public void setInspectStdKey(String inspectStdKey) {
        this.inspectStdKey = inspectStdKey;
    }

    public String getInspectSampKey() {
        return inspectSampKey;
    }

    public void setInspectSampKey(String inspectSampKey) {
        this.inspectSampKey = inspectSampKey;
    }

    public String getInspectWsKey() {
        return inspectWsKey;
    }

    public void setInspectWsKey(String inspectWsKey) {
        this.inspectWsKey = inspectWsKey;
    }

    /**
     * InspectProVoluationApply takes the bill's entry collection named by this key and indexes it
     * with the row index. The caller must therefore set this key to a real entry key before that
     * class runs its operation step.
     */
    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}
