package kd.qmc.qcbd.business.helper.inspectexecute;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

/**
 * Check-value helper: value strings, sample ids and project sampling.
 */
public class InspectCkvalHelper {

    /**
     * Initial value of the project field projckvalstr: empty.
     */
    public static String getCkValStr() {
        return "";
    }

    /**
     * Returns count new sample ids for the entity.
     */
    public static long[] getSampIds(String mainEntityId, int count) {
        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        long[] ids = new long[count];
        ORM orm = ORM.create();
        for (int i = 0; i < count; i++) {
            ids[i] = orm.genLongId(mainEntityId);
        }
        return ids;
    }

    /**
     * Sampling result of one project row; never null, projsamp may be null.
     */
    public static CkSampleCaleResModel getSampInfoByInspRow(DynamicObject projsamp, DynamicObject unit, BigDecimal matQty, String rule) {
        // The model constructor takes qty before unit, which is the reverse of this method's
        // parameter order.
        return InspectBillSampleHelper.getSampleInfo(new CkSampleCaleModel(projsamp, matQty, unit, rule));
    }
}
