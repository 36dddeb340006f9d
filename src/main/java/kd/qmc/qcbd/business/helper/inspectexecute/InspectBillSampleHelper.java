package kd.qmc.qcbd.business.helper.inspectexecute;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

/**
 * Sampling calculation of the inspection bill.
 */
public class InspectBillSampleHelper {

    /** Sample-number rule: the sample size never exceeds the lot quantity. */
    public static final String SAMPNUMRULE_NOT_OVER_LOT = "A";

    /**
     * Sample and accept counts from the material quantity and unit under the sample-number rule:
     * the scheme row whose lot range (from..to, both included) holds the quantity and whose unit,
     * when set, is the quantity's unit gives both counts. Without a scheme the result is empty;
     * when no row fits it holds the scheme and zero counts.
     */
    public static CkSampleCaleResModel getSampleInfo(CkSampleCaleModel model) {
        CkSampleCaleResModel res = new CkSampleCaleResModel();
        DynamicObject scheme = model.getSampeSchemObj();
        BigDecimal qty = model.getQty();
        // Returns before qty or unit is used, so qty may be null when there is no scheme.
        if (null == scheme) {
            return res;
        }
        res.setSampleSchemObj(scheme);
        long unitId = DynamicObjUtil.getLongId(model.getUnit());
        // The first fitting row wins, so row order decides when lot ranges overlap.
        for (DynamicObject row : scheme.getDynamicObjectCollection("entryentity")) {
            long rowUnitId = DynamicObjUtil.getLongId(row.getDynamicObject("unit"));
            // With range 1..50, qty 50 fits and 50.5 does not. A row unit id of 0 (unset) fits any
            // unit.
            if (qty.compareTo(row.getBigDecimal("lotqtyfrom")) < 0 || qty.compareTo(row.getBigDecimal("lotqtyto")) > 0
                    || (rowUnitId != 0L && rowUnitId != unitId)) {
                continue;
            }
            BigDecimal sampQty = row.getBigDecimal("sampqty");
            // Under rule A, qty 3 with sampqty 5 gives 3. Any other rule, or null, keeps 5. The
            // accept count is never capped.
            if (SAMPNUMRULE_NOT_OVER_LOT.equals(model.getSampNumRule()) && sampQty.compareTo(qty) > 0) {
                sampQty = qty;
            }
            res.setRinsQty(sampQty);
            res.setAcceptyQty(row.getBigDecimal("acceptqty"));
            break;
        }
        return res;
    }

    /**
     * Writes a sampling result onto an inspsubentity row. Without a scheme the project takes the
     * material row's sample size when one is given.
     */
    public static void setCKProjectSampleRow(DynamicObject matRow, DynamicObject projRow, CkSampleCaleResModel res) {
        BigDecimal sampQty = res.getRinsQty();
        // The sample size wins only without a scheme. With a scheme, rinsQty is kept even when
        // null.
        if (null == res.getSampleSchemObj() && null != res.getSampleSize()) {
            sampQty = res.getSampleSize();
        }
        // This is written even when null, so a missing scheme clears projsamp.
        projRow.set("projsamp", res.getSampleSchemObj());
        projRow.set("projsampqty", sampQty);
        projRow.set("projacceptqty", res.getAcceptyQty());
    }
}
