package kd.qmc.qcbd.business.helper.inspectexecute;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

/**
 * Sampling calculation of the inspection bill.
 */
public class InspectBillSampleHelper {

    /**
     * Sample and accept counts from the material quantity and unit under the sample-number rule.
     */
    public static CkSampleCaleResModel getSampleInfo(CkSampleCaleModel model) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Writes a sampling result onto an inspsubentity row.
     */
    public static void setCKProjectSampleRow(DynamicObject matRow, DynamicObject projRow, CkSampleCaleResModel res) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }
}
