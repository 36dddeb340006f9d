package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DynamicObject helpers.
 */
public class DynamicObjUtil {

    /**
     * @return the id of the object; 0 when it is null
     */
    public static Long getLongId(DynamicObject obj) {
        if (null == obj) {
            // A null object gives 0, the same as an object whose id is 0.
            return 0L;
        }
        return obj.getLong("id");
    }
}
