package kd.qmc.qcbd.common.model.inspbill.project;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Result of the sampling calculation. An empty model has no scheme and zero counts.
 */
public class CkSampleCaleResModel {

    /** Sampling scheme used. */
    private DynamicObject sampleSchemObj;
    /** Sample quantity. */
    private BigDecimal rinsQty = BigDecimal.ZERO;
    /** Accept number. */
    private BigDecimal acceptyQty = BigDecimal.ZERO;
    /** Sample size of the material row. */
    private BigDecimal sampleSize;

    /**
     * A new model has no scheme, zero sample and accept counts, and a null sample size.
     */
    public CkSampleCaleResModel() {
    }

    public DynamicObject getSampleSchemObj() {
        return sampleSchemObj;
    }

    public void setSampleSchemObj(DynamicObject sampleSchemObj) {
        this.sampleSchemObj = sampleSchemObj;
    }

    public BigDecimal getRinsQty() {
        return rinsQty;
    }

    public void setRinsQty(BigDecimal rinsQty) {
        this.rinsQty = rinsQty;
    }

    public BigDecimal getAcceptyQty() {
        return acceptyQty;
    }

    public void setAcceptyQty(BigDecimal acceptyQty) {
        this.acceptyQty = acceptyQty;
    }

    /**
     * Unlike the two counts, this has no zero default, so it is null until set and needs a check
     * before arithmetic.
     */
    public BigDecimal getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(BigDecimal sampleSize) {
        this.sampleSize = sampleSize;
    }
}
