package kd.qmc.qcbd.common.util;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

/**
 * Entity metadata helpers.
 */
public class MainEntityTypeUtil {

    /**
     * The given entities plus the entities that inherit from them.
     */
    public static List<String> getInheritChildNumberLst(String[] entityNumbers) {
        throw new UnsupportedOperationException("not yet: Inspection-plan matching");
    }

    /**
     * @return the physical table of the entry
     * @throws IllegalArgumentException when the entity has no such entry
     */
    public static String getTableName(MainEntityType type, String entryKey) {
        DynamicObjectType entryType = type.getEntryType(entryKey);
        if (null == entryType) {
            throw new IllegalArgumentException("No entry " + entryKey + " in " + type.getName());
        }
        return entryType.getAlias();
    }
}
