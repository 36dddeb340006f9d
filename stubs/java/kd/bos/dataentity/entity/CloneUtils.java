// Stand-in for the platform's data-entity cloner: a deep copy of an object and its entry rows.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class CloneUtils {

    /**
     * Both flags are accepted and not used: every caller passes (false, false), which here means a full copy
     * that keeps the ids.
     */
    public CloneUtils(boolean first, boolean second) {
    }

    /**
     * Copies every property value into a new object of the same type. Entry (collection) values are copied row
     * by row, so the clone's rows can be removed or changed without touching the original; other referenced
     * objects (base data) are shared.
     */
    public Object clone(DynamicObject source) {
        if (source == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            Object value = source.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                Object current = copy.get(property.getName());
                DynamicObjectCollection rows = current instanceof DynamicObjectCollection
                        ? (DynamicObjectCollection) current : new DynamicObjectCollection();
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add((DynamicObject) clone(row));
                }
                if (rows != current) {
                    copy.set(property, rows);
                }
            } else {
                copy.set(property, value);
            }
        }
        return copy;
    }
}
