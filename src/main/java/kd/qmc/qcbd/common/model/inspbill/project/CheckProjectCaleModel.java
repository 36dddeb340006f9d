package kd.qmc.qcbd.common.model.inspbill.project;

import java.math.BigDecimal;

/**
 * Input of a project judgement: the project's norm and one measured value.
 */
public class CheckProjectCaleModel {

    /** Spec (standard) value as text. */
    private String specValue;
    /** Upper limit, null when open. */
    private BigDecimal topValue;
    /** Lower limit, null when open. */
    private BigDecimal downValue;
    /** Measured value as text. */
    private String measuredValue;

    public String getSpecValue() {
        return specValue;
    }

    /**
     * Kept as given. Nothing here parses or checks the text, so a non-numeric spec reaches the
     * judgement unchanged.
     */
    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public BigDecimal getTopValue() {
        return topValue;
    }

    /**
     * There is no check that top is at least down. The pair stays as the caller sets it, and
     * either end may be null.
     */
    public void setTopValue(BigDecimal topValue) {
        this.topValue = topValue;
    }

    public BigDecimal getDownValue() {
        return downValue;
    }

    public void setDownValue(BigDecimal downValue) {
        this.downValue = downValue;
    }

    public String getMeasuredValue() {
        return measuredValue;
    }

    public void setMeasuredValue(String measuredValue) {
        this.measuredValue = measuredValue;
    }
}
