package kd.qmc.qcbd.common.util;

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
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return the reference value of the object field, or null
     */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return the boolean value of the model field; false when empty
     */
    public static boolean getDataModelBooleanData(IDataModel model, String key) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return the text value of the field, or null when obj is null
     */
    public static String getDynamicObjectStringData(DynamicObject obj, String key) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return the long value of the field, or null when obj is null
     */
    public static Long getDynamicObjectLongData(DynamicObject obj, String key) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return a mutable set of the ids of the multi-basedata rows
     */
    public static Set<Long> getDataModelMulbasedataIds(DynamicObjectCollection mulBasedata) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }

    /**
     * @return a mutable set of the ids of the model's multi-basedata field
     */
    public static Set<Long> getDataModelMulbasedataIds(IDataModel model, String key) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }
}
