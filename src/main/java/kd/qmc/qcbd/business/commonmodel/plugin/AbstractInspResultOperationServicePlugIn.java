package kd.qmc.qcbd.business.commonmodel.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;

/**
 * Base of the inspection-result operation plugins. The host fills operateMeta (keys
 * trigger_billids, trigger_entitynumber, trigger_appid, trigger_modifiedInfos) and then calls
 * beginOperationTransaction.
 */
public abstract class AbstractInspResultOperationServicePlugIn {

    /**
     * Operation data handed over by the host.
     */
    protected Map<String, Object> operateMeta = new HashMap<>();

    /**
     * Sets the operation data; null leaves an empty map.
     */
    public void setOperateMeta(Map<String, Object> operateMeta) {
        // The caller's map is kept as given. Null becomes an empty map, so subclasses can read
        // operateMeta without a null check.
        this.operateMeta = null == operateMeta ? new HashMap<>() : operateMeta;
    }

    /**
     * Runs inside the operation transaction. Does nothing by default.
     */
    public void beginOperationTransaction(BeginInspResOperationTransactionArgs e) {
    }
}
