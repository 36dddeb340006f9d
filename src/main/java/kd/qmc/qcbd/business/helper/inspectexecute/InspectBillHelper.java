package kd.qmc.qcbd.business.helper.inspectexecute;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

/**
 * Inspection-bill helper: project rows and their sampling.
 */
public class InspectBillHelper {

    /**
     * Sampling result for one project; the scheme in the model may be null.
     */
    public static CkSampleCaleResModel getSampleInfo(CkSampleCaleModel model) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Copies one inspection-standard entry row into an inspsubentity row.
     */
    public static void setStandardProjectRow(DynamicObject stdRow, DynamicObject inspsubRow, int seq) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }
}
