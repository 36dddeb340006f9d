// Part of the platform stand-in: evaluates QFilter on loaded objects and builds the flat rows of a query.
package kd.bos.stub;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Filters {

    private Filters() {
    }

    /** Whole objects of the entity that meet every filter (a null array or null filter meets all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        Map<String, DynamicObject> none = Collections.emptyMap();
        for (DynamicObject object : Store.loadAll(Metadata.get(entity))) {
            if (testAll(filters, object, none)) {
                result.add(object);
            }
        }
        return result;
    }

    /** One flat row per row of the deepest entry the selected fields go through, keyed by path or alias. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = Metadata.get(entity);
        List<String[]> columns = new ArrayList<>();
        List<String> chain = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity, null, null, null);
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            String key = parts[parts.length - 1];
            columns.add(new String[]{parts[0], key});
            rowType.getProperties().add(new DynamicProperty(key, "value", null, null));
            List<String> itemChain = entryChain(type, parts[0]);
            // Rows follow the longest entry chain; a field through another entry takes that
            // entry's first row.
            if (itemChain.size() > chain.size()) {
                chain = itemChain;
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject object : Store.loadAll(type)) {
            for (Map<String, DynamicObject> bound : bindings(object, chain, 0)) {
                if (!testAll(filters, object, bound)) {
                    continue;
                }
                DynamicObject row = rows.addNew();
                for (String[] column : columns) {
                    List<Object> values = resolve(object, column[0], bound);
                    row.set(column[1], values.isEmpty() ? null : values.get(0));
                }
            }
        }
        return rows;
    }

    private static List<String> entryChain(DynamicObjectType type, String path) {
        List<String> chain = new ArrayList<>();
        for (String segment : path.split("\\.")) {
            DynamicProperty prop = type.getProperty(segment);
            if (prop == null || !"entry".equals(prop.getKind())) {
                break;
            }
            chain.add(segment);
            type = prop.getItemType();
        }
        return chain;
    }

    private static List<Map<String, DynamicObject>> bindings(DynamicObject owner, List<String> chain, int level) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        if (level == chain.size()) {
            result.add(new HashMap<String, DynamicObject>());
            return result;
        }
        DynamicObjectCollection rows = owner == null ? new DynamicObjectCollection() : owner.getDynamicObjectCollection(chain.get(level));
        List<DynamicObject> candidates = new ArrayList<DynamicObject>(rows);
        // An empty entry binds null, so its owner still gives one row, with that entry's fields
        // null.
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        for (DynamicObject row : candidates) {
            for (Map<String, DynamicObject> deeper : bindings(row, chain, level + 1)) {
                deeper.put(chain.get(level), row);
                result.add(deeper);
            }
        }
        return result;
    }

    private static boolean testAll(QFilter[] filters, DynamicObject object, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, object, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean test(QFilter filter, DynamicObject object, Map<String, DynamicObject> bound) {
        boolean result = testSelf(filter, object, bound);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            boolean next = test(nest.getFilter(), object, bound);
            // Nests combine left to right without precedence, so a or b and c means (a or b) and
            // c.
            result = "and".equals(nest.getOp()) ? result && next : result || next;
        }
        return result;
    }

    private static boolean testSelf(QFilter filter, DynamicObject object, Map<String, DynamicObject> bound) {
        String cp = filter.getCP().trim().toLowerCase();
        if ("exists".equals(cp) || "not exists".equals(cp)) {
            boolean found = false;
            for (DynamicObject row : object.getDynamicObjectCollection(filter.getProperty())) {
                found |= test((QFilter) filter.getValue(), row, bound);
            }
            // An empty entry counts as no match, so not exists holds for it.
            return found == "exists".equals(cp);
        }
        for (Object value : resolve(object, filter.getProperty(), bound)) {
            if (compare(value, cp, filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The values a path reaches: references are walked, an entry gives its bound row or else every row,
     * a path ending on a reference gives its id (0 when empty), a first segment that names no field is a literal.
     */
    static List<Object> resolve(DynamicObject object, String path, Map<String, DynamicObject> bound) {
        List<Object> current = new ArrayList<>();
        current.add(object);
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            boolean last = i == segments.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                DynamicObject owner = (DynamicObject) item;
                if (owner == null) {
                    next.add(last && "id".equals(segment) ? (Object) 0L : null);
                    continue;
                }
                DynamicProperty prop = owner.getDataEntityType().getProperty(segment);
                if (prop == null && i == 0 && owner.containsProperty(path)) {
                    return Collections.singletonList(owner.get(path));
                }
                if (prop == null && i == 0 && !path.endsWith("_id")) {
                    return Collections.<Object>singletonList(path);
                }
                if (prop == null || !("entry".equals(prop.getKind()) || "mref".equals(prop.getKind()))) {
                    Object value = owner.get(segment);
                    boolean ref = prop != null && "ref".equals(prop.getKind());
                    next.add(last && ref ? (value == null ? 0L : ((DynamicObject) value).getPkValue()) : value);
                } else if (bound.containsKey(segment)) {
                    next.add(bound.get(segment));
                } else {
                    next.addAll(owner.getDynamicObjectCollection(segment));
                }
            }
            current = next;
        }
        return current;
    }

    static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "in":
                return contains(right, left);
            case "not in":
                return !contains(right, left);
            case ">":
                return order(left, right) > 0;
            case ">=":
                return order(left, right) >= 0;
            case "<":
                return order(left, right) < 0;
            case "<=":
                return order(left, right) <= 0;
            default:
                // Operators beyond these, such as like, fail here rather than filter.
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private static boolean contains(Object values, Object value) {
        Collection<?> items;
        if (values instanceof Collection) {
            items = (Collection<?>) values;
        } else if (values != null && values.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
            items = list;
        } else {
            items = Collections.singletonList(values);
        }
        for (Object item : items) {
            if (same(value, item)) {
                return true;
            }
        }
        return false;
    }

    /** A reference by its id, Boolean as "1"/"0", Character as String, numbers as BigDecimal, null as "". */
    private static Object normalise(Object value) {
        if (value instanceof DynamicObject) {
            return normalise(((DynamicObject) value).getPkValue());
        }
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date) {
            return value;
        }
        return value.toString();
    }

    private static Object number(Object value) {
        if (value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) value).trim());
        }
        return value;
    }

    private static boolean same(Object left, Object right) {
        return order(left, right) == 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object left, Object right) {
        Object a = normalise(left);
        Object b = normalise(right);
        // Numbers compare numerically, also against numeric text: 5 equals "5.0" and 10 > "9". Two
        // texts compare as strings, so "10" < "9".
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            a = number(a);
            b = number(b);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal || a instanceof Date && b instanceof Date) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
