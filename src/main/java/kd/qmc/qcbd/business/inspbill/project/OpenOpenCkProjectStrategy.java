/*
 * Interval judgement for "( )": a value equal to a limit gives N, e.g. 5 with limits 5 and 10.
 */
package kd.qmc.qcbd.business.inspbill.project;

/**
 * Compare sign "( )": neither limit passes.
 */
public class OpenOpenCkProjectStrategy extends AbstractIntervalCkProjectStrategy {

    @Override
    protected boolean includeDown() {
        return false;
    }

    @Override
    protected boolean includeTop() {
        return false;
    }
}
