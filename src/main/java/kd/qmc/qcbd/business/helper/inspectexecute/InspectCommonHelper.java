package kd.qmc.qcbd.business.helper.inspectexecute;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * Common inspection helper.
 */
public class InspectCommonHelper {

    /**
     * The bill's sample-number rule.
     */
    public static String getSampNumRule(DynamicObject bill) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Running maximum of the item sample sizes.
     */
    public static BigDecimal getMaxSampQty(BigDecimal current, BigDecimal sampleSize) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Form version: recomputes sample and project sample quantities of a material row.
     */
    public static void updateSampAndProjSampQtyCommon(int rowIndex, IDataModel model, IFormView view, BigDecimal maxSampQty, boolean ignoreJoinInsp) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }
}
