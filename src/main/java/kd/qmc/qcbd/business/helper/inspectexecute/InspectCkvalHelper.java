package kd.qmc.qcbd.business.helper.inspectexecute;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

/**
 * Check-value helper: value strings, sample ids and project sampling.
 */
public class InspectCkvalHelper {

    /**
     * Initial value of the project field projckvalstr.
     */
    public static String getCkValStr() {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Returns count new sample ids for the entity.
     */
    public static long[] getSampIds(String mainEntityId, int count) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }

    /**
     * Sampling result of one project row; never null, projsamp may be null.
     */
    public static CkSampleCaleResModel getSampInfoByInspRow(DynamicObject projsamp, DynamicObject unit, BigDecimal matQty, String rule) {
        throw new UnsupportedOperationException("not yet: Sampling, measuring and judging");
    }
}
