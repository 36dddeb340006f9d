package kd.qmc.qcbd.business.helper.inspectexecute;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.Uuid16;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.common.model.InspectProjModel;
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
        return InspectBillSampleHelper.getSampleInfo(model);
    }

    /**
     * Copies one inspection-standard entry row into an inspsubentity row (seq is 1-based) and gives
     * the row a new item uuid and an empty value string.
     */
    public static void setStandardProjectRow(DynamicObject stdRow, DynamicObject inspsubRow, int seq) {
        // seq is 1-based and is passed on less one, so seq 1 gives index 0.
        InspectStdHelper.setRow(new InspectProjModel(true), stdRow, inspsubRow, seq - 1);
        // These two fields are set after setRow, so they override anything setRow wrote there.
        // Each call draws a fresh uuid.
        inspsubRow.set("uquuid", Uuid16.create().toString());
        inspsubRow.set("projckvalstr", InspectCkvalHelper.getCkValStr());
    }
}
