package kd.qmc.qcbd.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Wide/strict inspection switching.
 */
public class WideStrictRecUtil {

    /**
     * Current stage ("currentstage") and its sampling plan ("sapplan") of the row's material under
     * the row's wsrule; never null.
     */
    public static Map<String, Object> getWsInfoByMat(DynamicObject bill, DynamicObject matEntry) {
        throw new UnsupportedOperationException("not yet: Inspection-plan matching");
    }
}
