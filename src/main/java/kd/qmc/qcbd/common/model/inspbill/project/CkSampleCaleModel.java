/*
 * Carries the inputs of a sampling calculation: an optional scheme, the quantity with its unit,
 * and the bill's sample-number rule, all fixed at construction except the scheme.
 */
package kd.qmc.qcbd.common.model.inspbill.project;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Input of the sampling calculation.
 */
public class CkSampleCaleModel {

    /** Sampling scheme (qcbd_sampscheme), may be null. */
    private DynamicObject sampeSchemObj;
    /** Material quantity. */
    private final BigDecimal qty;
    /** Unit of the quantity. */
    private final DynamicObject unit;
    /** The bill's sample-number rule. */
    private final String sampNumRule;

    public CkSampleCaleModel(DynamicObject sampScheme, BigDecimal qty, DynamicObject unit, String sampNumRule) {
        this.sampeSchemObj = sampScheme;
        this.qty = qty;
        this.unit = unit;
        this.sampNumRule = sampNumRule;
    }

    public DynamicObject getSampeSchemObj() {
        return sampeSchemObj;
    }

    /**
     * The scheme is the only input that can be replaced after construction; qty, unit and the rule
     * keep what the constructor received, and no argument is checked for null.
     */
    public void setSampeSchemObj(DynamicObject sampeSchemObj) {
        this.sampeSchemObj = sampeSchemObj;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public DynamicObject getUnit() {
        return unit;
    }

    public String getSampNumRule() {
        return sampNumRule;
    }
}
