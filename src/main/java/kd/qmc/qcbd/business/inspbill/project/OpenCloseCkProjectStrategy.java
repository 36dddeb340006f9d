package kd.qmc.qcbd.business.inspbill.project;

/**
 * Compare sign "( ]": the upper limit passes, the lower does not.
 */
public class OpenCloseCkProjectStrategy extends AbstractIntervalCkProjectStrategy {

    /**
     * With limits 10 and 20, 10 fails and 20 passes.
     */
    @Override
    protected boolean includeDown() {
        return false;
    }

    @Override
    protected boolean includeTop() {
        return true;
    }
}
