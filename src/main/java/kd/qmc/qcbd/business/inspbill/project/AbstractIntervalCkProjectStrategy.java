package kd.qmc.qcbd.business.inspbill.project;

import java.math.BigDecimal;

import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

/**
 * Interval signs: Y when the measured number lies between the lower and upper limit. A null limit
 * leaves that side open; each sign says whether its ends are included.
 */
public abstract class AbstractIntervalCkProjectStrategy implements ICheckProjectCaleStrategy {

    /** Whether the lower limit itself passes. */
    protected abstract boolean includeDown();

    /** Whether the upper limit itself passes. */
    protected abstract boolean includeTop();

    /**
     * @return Y or N; "" when the measured value is not a number
     */
    @Override
    public String judgmentResultMain(CheckProjectCaleModel model) {
        // A non-numeric value gives "", which is neither a pass nor a fail.
        BigDecimal value = BigDecimalUtil.toBigDecimalNull(model.getMeasuredValue());
        if (null == value) {
            return "";
        }
        BigDecimal down = model.getDownValue();
        BigDecimal top = model.getTopValue();
        // For limits 10 and 20, value 10 passes "[ ]" but fails "( ]". When both limits are null,
        // any number gives Y.
        boolean downOk = null == down || (includeDown() ? value.compareTo(down) >= 0 : value.compareTo(down) > 0);
        boolean topOk = null == top || (includeTop() ? value.compareTo(top) <= 0 : value.compareTo(top) < 0);
        return downOk && topOk ? "Y" : "N";
    }
}
