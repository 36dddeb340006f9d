package kd.qmc.qcbd.business.commonmodel.plugin.args;

/**
 * Arguments of the inspection-result operation hook that runs inside the operation transaction.
 */
public class BeginInspResOperationTransactionArgs {

    /**
     * Fixed at construction. It is null when the host passes no key.
     */
    private final String operationKey;

    public BeginInspResOperationTransactionArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    /**
     * @return the key of the operation being run
     */
    public String getOperationKey() {
        return operationKey;
    }
}
