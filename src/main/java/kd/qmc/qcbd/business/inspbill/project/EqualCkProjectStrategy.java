package kd.qmc.qcbd.business.inspbill.project;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

/**
 * Compare sign "=": Y when the measured value equals the spec value, by number or by text.
 */
public class EqualCkProjectStrategy implements ICheckProjectCaleStrategy {

    private final boolean byNumber;

    /**
     * @param byNumber true to compare as numbers (quantitative norm), false as text
     */
    public EqualCkProjectStrategy(boolean byNumber) {
        this.byNumber = byNumber;
    }

    /**
     * @return Y or N; "" when there is no measured value or a number is missing
     */
    @Override
    public String judgmentResultMain(CheckProjectCaleModel model) {
        String measured = model.getMeasuredValue();
        // An empty or null measured value gives "" in both modes.
        if (StringUtils.isEmpty(measured)) {
            return "";
        }
        if (!byNumber) {
            // The text compare is exact and case-sensitive; a null spec gives N.
            return measured.equals(model.getSpecValue()) ? "Y" : "N";
        }
        BigDecimal value = BigDecimalUtil.toBigDecimalNull(measured);
        BigDecimal spec = BigDecimalUtil.toBigDecimalNull(model.getSpecValue());
        if (null == value || null == spec) {
            return "";
        }
        // compareTo ignores scale, so "1.0" equals "1".
        return value.compareTo(spec) == 0 ? "Y" : "N";
    }
}
