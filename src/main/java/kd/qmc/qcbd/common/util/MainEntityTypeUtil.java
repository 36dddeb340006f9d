package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Entity metadata helpers.
 */
public class MainEntityTypeUtil {

    /**
     * The given entities plus the entities that inherit from them, directly or through another
     * child, as the platform's entity list (bos_entityobject.parent) records them.
     */
    public static List<String> getInheritChildNumberLst(String[] entityNumbers) {
        // The given entities come first, in order, then their descendants level by level.
        List<String> numbers = new ArrayList<>(Arrays.asList(entityNumbers));
        List<String> parents = numbers;
        // One query per inheritance level, each asking only for children of the previous level's
        // new entities. An empty input runs no query.
        while (!parents.isEmpty()) {
            List<String> children = new ArrayList<>();
            for (DynamicObject child : QueryServiceHelper.query("bos_entityobject", "id", new QFilter("parent", QCP.in, parents).toArray())) {
                String number = child.getString("id");
                // Skipping known numbers keeps each entity once and ends the loop even if parent
                // links form a cycle.
                if (!numbers.contains(number)) {
                    children.add(number);
                }
            }
            numbers.addAll(children);
            parents = children;
        }
        return numbers;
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
        // The entry type's alias is its physical table.
        return entryType.getAlias();
    }
}
