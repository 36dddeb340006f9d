// Stand-in for the platform's data object: values keyed by property, typed getters, live entry collections.
// Query rows are objects of a type whose properties are the selected keys ("materialentry.id", aliases).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            values.put(prop.getName(), defaultValue(prop));
        }
    }

    private static Object defaultValue(DynamicProperty prop) {
        switch (prop.getKind()) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "bool":
                return Boolean.FALSE;
            case "text":
                return "";
            case "entry":
            case "mref":
                return new DynamicObjectCollection(prop.getItemType());
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String key) {
        return type.getProperties().containsKey(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        DynamicProperty prop = type.getProperty(key);
        if (prop != null) {
            return values.get(key);
        }
        DynamicProperty ref = refOfIdKey(key);
        if (ref != null) {
            DynamicObject target = (DynamicObject) values.get(ref.getName());
            return target == null ? 0L : target.getPkValue();
        }
        int dot = key.indexOf('.');
        if (dot > 0 && type.getProperty(key.substring(0, dot)) != null) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + key);
    }

    /** "x_id" of a reference field x reads and writes the referenced id. */
    private DynamicProperty refOfIdKey(String key) {
        if (!key.endsWith("_id")) {
            return null;
        }
        DynamicProperty prop = type.getProperty(key.substring(0, key.length() - 3));
        return prop != null && "ref".equals(prop.getKind()) ? prop : null;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String key, Object value) {
        DynamicProperty prop = type.getProperty(key);
        if (prop == null) {
            prop = refOfIdKey(key);
            if (prop == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + key);
            }
        }
        String kind = prop.getKind();
        if ("entry".equals(kind) || "mref".equals(kind)) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(prop.getName());
            rows.clear();
            if (value != null) {
                rows.addAll((DynamicObjectCollection) value);
            }
            return;
        }
        values.put(prop.getName(), convert(prop, value));
    }

    private static Object convert(DynamicProperty prop, Object value) {
        if (value == null) {
            return "bool".equals(prop.getKind()) ? Boolean.FALSE : null;
        }
        switch (prop.getKind()) {
            case "ref":
                return value instanceof DynamicObject ? value : Store.reference(prop.getRefEntity(), value);
            case "long":
                return value instanceof String && !isNumber((String) value) ? value : toLong(value);
            case "int":
                return (int) toLong(value);
            case "decimal":
                return toBigDecimal(value);
            case "bool":
                return toBoolean(value);
            case "text":
                return value instanceof String ? value : String.valueOf(value);
            default:
                return value;
        }
    }

    private static boolean isNumber(String text) {
        return text.trim().matches("-?\\d+");
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        return toLong(get(key));
    }

    public long getLong(IDataEntityProperty property) {
        return getLong(property.getName());
    }

    public int getInt(String key) {
        return (int) toLong(get(key));
    }

    public boolean getBoolean(String key) {
        return toBoolean(get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        return toBigDecimal(get(key));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
