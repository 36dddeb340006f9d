package kd.qmc.qcbd.business.inspbill.project;

import kd.qmc.qcbd.common.model.inspbill.project.CheckProjectCaleModel;

/**
 * Compare sign "≠": the opposite of "=".
 */
public class NotEqualCkProjectStrategy implements ICheckProjectCaleStrategy {

    private final EqualCkProjectStrategy equal;

    /**
     * @param byNumber true to compare as numbers (quantitative norm), false as text
     */
    public NotEqualCkProjectStrategy(boolean byNumber) {
        this.equal = new EqualCkProjectStrategy(byNumber);
    }

    @Override
    public String judgmentResultMain(CheckProjectCaleModel model) {
        // Only Y and N are swapped. "" passes through, so a missing value is never judged unequal.
        String result = equal.judgmentResultMain(model);
        if ("Y".equals(result)) {
            return "N";
        }
        return "N".equals(result) ? "Y" : result;
    }
}
