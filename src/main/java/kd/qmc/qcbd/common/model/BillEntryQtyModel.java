/*
 * Plain holder pairing an entry row's quantity with its base-unit quantity; both start null and
 * are set separately.
 */
package kd.qmc.qcbd.common.model;

import java.math.BigDecimal;

/**
 * Quantity and base-unit quantity of one entry row.
 */
public class BillEntryQtyModel {

    private BigDecimal qty;
    private BigDecimal baseQty;

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }
}
