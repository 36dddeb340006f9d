package kd.qmc.qcbd.business.inspbill.project;

/**
 * Compare sign "[ )": the lower limit passes, the upper does not.
 */
public class CloseOpenCkProjectStrategy extends AbstractIntervalCkProjectStrategy {

    /**
     * With limits 10 and 20, 10 passes and 20 fails.
     */
    @Override
    protected boolean includeDown() {
        return true;
    }

    @Override
    protected boolean includeTop() {
        return false;
    }
}
