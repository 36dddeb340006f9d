package kd.qmc.qcbd.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Null-safe typed getters over the data model and DynamicObject.
 */
public class DynamicObjDataUtil {

    /**
     * @return the reference value of the model field, or null
     */
    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object value = model.getValue(key);
        // Any value that is not a DynamicObject gives null rather than a cast error. This includes
        // null and a bare id.
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /**
     * @return the reference value of the object field, or null
     */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        if (null == obj) {
            return null;
        }
        Object value = obj.get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /**
     * @return the boolean value of the model field; false when empty
     */
    public static boolean getDataModelBooleanData(IDataModel model, String key) {
        Object value = model.getValue(key);
        // Only Boolean true counts. Null or a non-Boolean value reads as false.
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * @return the text value of the field, or null when obj is null
     */
    public static String getDynamicObjectStringData(DynamicObject obj, String key) {
        if (null == obj) {
            return null;
        }
        return obj.getString(key);
    }

    /**
     * @return the long value of the field, or null when obj is null
     */
    public static Long getDynamicObjectLongData(DynamicObject obj, String key) {
        if (null == obj) {
            return null;
        }
        // Null only for a null obj. A present object returns getLong's value boxed.
        return obj.getLong(key);
    }

    /**
     * @return a mutable set of the ids of the multi-basedata rows
     */
    public static Set<Long> getDataModelMulbasedataIds(DynamicObjectCollection mulBasedata) {
        // Always a new set, even for a null collection, so the caller may change it.
        Set<Long> ids = new HashSet<>(16);
        if (null != mulBasedata) {
            for (DynamicObject row : mulBasedata) {
                // Repeated fbasedataid_id values collapse to one entry.
                ids.add(row.getLong("fbasedataid_id"));
            }
        }
        return ids;
    }

    /**
     * @return a mutable set of the ids of the model's multi-basedata field
     */
    public static Set<Long> getDataModelMulbasedataIds(IDataModel model, String key) {
        Object value = model.getValue(key);
        // A field that does not hold a collection gives an empty set, the same as null.
        return getDataModelMulbasedataIds(value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null);
    }
}
