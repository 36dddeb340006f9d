// Stand-in for the platform's business-data service: whole objects from the stand-in store
// (the select list is not applied; filters are evaluated in Java).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Filters;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return Filters.load(entity, filters).toArray(new DynamicObject[0]);
    }

    /** orderBy: comma-joined keys, each optionally followed by asc or desc. */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> objects = Filters.load(entity, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                // Each key's values are compared as text here, so 10 sorts before 9, unlike the
                // platform, where the database orders by the field's own type.
                Comparator<DynamicObject> next = Comparator.comparing(o -> String.valueOf(o.get(parts[0])));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            objects.sort(order);
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        Set<String> ids = new LinkedHashSet<>();
        for (Object pk : pks) {
            ids.add(String.valueOf(pk));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (String id : ids) {
            DynamicObject object = loadSingle(id, type.getName());
            if (object != null) {
                result.add(object);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] objects = load(entity, "id", new QFilter("id", "=", pk).toArray());
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        // No cache is read or kept in this stub (nor in loadFromCache below), unlike the
        // platform's cached loads; each call reloads from the store.
        return loadSingle(pk, entity);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : load(entity, selectFields, filters)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return loadFromCache(entity, "id", new QFilter("id", "in", Arrays.asList(pks)).toArray());
    }
}
