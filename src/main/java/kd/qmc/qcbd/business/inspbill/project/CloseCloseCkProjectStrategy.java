/*
 * Interval judgement for "[ ]": a measured value equal to either limit still gives Y.
 */
package kd.qmc.qcbd.business.inspbill.project;

/**
 * Compare sign "[ ]": both limits pass.
 */
public class CloseCloseCkProjectStrategy extends AbstractIntervalCkProjectStrategy {

    @Override
    protected boolean includeDown() {
        return true;
    }

    @Override
    protected boolean includeTop() {
        return true;
    }
}
