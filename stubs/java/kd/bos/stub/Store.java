// Part of the platform stand-in: the one in-memory H2 database behind the ORM and raw SQL.
// Tables come from metadata: header pk fid, entry pk fentryid (+fid, fseq), sub-entry pk fdetailid
// (+fentryid, fseq), mref table <owner table>_<field> (fpkid, fid, fbasedataid); column = f + field key.
package kd.bos.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public final class Store {

    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000_000L);
    private static final Set<String> CREATED = new HashSet<>();
    private static Connection connection;

    private Store() {
    }

    private static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                // One connection serves the whole JVM. By default this is an in-memory H2
                // database, which DB_CLOSE_DELAY=-1 keeps until the JVM ends.
                connection = DriverManager.getConnection(System.getProperty("qmc.db.url", "jdbc:h2:mem:qmc;DB_CLOSE_DELAY=-1"));
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    /** Creates the tables of every entity with metadata, so raw SQL finds them. */
    public static void ensureAll() {
        for (String entity : Metadata.all()) {
            ensure(Metadata.get(entity));
        }
    }

    private static synchronized void ensure(MainEntityType type) {
        if (CREATED.add(type.getName())) {
            createTable(type);
        }
    }

    private static void createTable(DynamicObjectType type) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(type.getAlias()).append(" (");
        sql.append(type.getPkColumn()).append(' ').append(pkSqlType(type)).append(" primary key");
        if (type.getParentColumn() != null) {
            sql.append(", ").append(type.getParentColumn()).append(" varchar");
        }
        List<DynamicProperty> children = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            if ("id".equals(prop.getName())) {
                continue;
            }
            if (prop.getItemType() != null) {
                children.add(prop);
                continue;
            }
            sql.append(", ").append(prop.getColumn()).append(' ').append(sqlType(prop));
        }
        update(sql.append(')').toString(), new ArrayList<>());
        for (DynamicProperty child : children) {
            createTable(child.getItemType());
        }
    }

    private static boolean textPk(DynamicObjectType type) {
        return "text".equals(type.getProperty("id").getKind());
    }

    private static String pkSqlType(DynamicObjectType type) {
        return textPk(type) ? "varchar" : "bigint";
    }

    private static String sqlType(DynamicProperty prop) {
        switch (prop.getKind()) {
            case "long":
                return "bigint";
            case "int":
                return "int";
            case "decimal":
                return "decimal(23,10)";
            case "bool":
                return "char(1)";
            case "date":
                return "timestamp";
            case "ref":
                return pkSqlType(Metadata.get(prop.getRefEntity()));
            default:
                return "varchar";
        }
    }

    public static int update(String sql, List<Object> params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object param = params.get(i);
                statement.setObject(i + 1, param instanceof Character ? param.toString() : param);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    private static List<Map<String, Object>> select(String sql, Object param) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            if (param != null) {
                statement.setObject(1, param);
            }
            try (ResultSet result = statement.executeQuery()) {
                int columns = result.getMetaData().getColumnCount();
                while (result.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= columns; i++) {
                        row.put(result.getMetaData().getColumnLabel(i).toLowerCase(), result.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
        return rows;
    }

    /** Saves a whole object: its header row, and its entry, sub-entry and mref rows, replacing what was stored. */
    public static void save(DynamicObject object) {
        MainEntityType type = (MainEntityType) object.getDataEntityType();
        ensure(type);
        Object id = object.getPkValue();
        // An id of null, 0 or empty marks a new object, which gets a fresh id, as text for a text
        // key.
        if (id == null || "0".equals(id.toString()) || id.toString().isEmpty()) {
            object.set("id", textPk(type) ? String.valueOf(genLongId()) : genLongId());
        }
        // Saving deletes and reinserts every row, so rows dropped from the object are gone from
        // the store.
        delete(type, object.getPkValue());
        insert(object, null);
    }

    private static void insert(DynamicObject row, Object parentId) {
        DynamicObjectType type = row.getDataEntityType();
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        columns.add(type.getPkColumn());
        params.add(row.getPkValue());
        if (type.getParentColumn() != null) {
            columns.add(type.getParentColumn());
            params.add(parentId.toString());
        }
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            if (!"id".equals(prop.getName()) && prop.getItemType() == null) {
                columns.add(prop.getColumn());
                params.add(toColumn(prop, row.get(prop.getName())));
            }
        }
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        update("insert into " + type.getAlias() + " (" + String.join(",", columns) + ") values (" + marks + ")", params);
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            if (prop.getItemType() == null) {
                continue;
            }
            DynamicObjectCollection children = row.getDynamicObjectCollection(prop.getName());
            for (int i = 0; i < children.size(); i++) {
                DynamicObject child = children.get(i);
                // Rows without an id get one, and a zero seq becomes the row's position, so the
                // third row gets 3.
                if (child.getLong("id") == 0L) {
                    child.set("id", genLongId());
                }
                if (child.containsProperty("seq") && child.getInt("seq") == 0) {
                    child.set("seq", i + 1);
                }
                insert(child, row.getPkValue());
            }
        }
    }

    private static Object toColumn(DynamicProperty prop, Object value) {
        switch (prop.getKind()) {
            case "bool":
                return Boolean.TRUE.equals(value) ? "1" : "0";
            case "date":
                return value == null ? null : new Timestamp(((Date) value).getTime());
            case "ref":
                if (value == null) {
                    // An empty reference is stored as 0 or empty text, which build reads back as
                    // null.
                    return textPk(Metadata.get(prop.getRefEntity())) ? "" : (Object) 0L;
                }
                return ((DynamicObject) value).getPkValue();
            default:
                return value;
        }
    }

    /** Deletes a bill and all its rows; nothing happens when it is not stored. */
    public static void delete(MainEntityType type, Object id) {
        ensure(type);
        List<Object> ids = new ArrayList<>();
        ids.add(id.toString());
        deleteChildren(type, ids);
        update("delete from " + type.getAlias() + " where fid = ?", ids);
    }

    private static void deleteChildren(DynamicObjectType type, List<Object> ownerIds) {
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            DynamicObjectType childType = prop.getItemType();
            if (childType == null) {
                continue;
            }
            for (Object ownerId : ownerIds) {
                List<Object> childIds = new ArrayList<>();
                for (Map<String, Object> row : select("select " + childType.getPkColumn() + " from " + childType.getAlias()
                        + " where " + childType.getParentColumn() + " = ?", ownerId.toString())) {
                    childIds.add(row.get(childType.getPkColumn()).toString());
                }
                deleteChildren(childType, childIds);
                List<Object> params = new ArrayList<>();
                params.add(ownerId.toString());
                update("delete from " + childType.getAlias() + " where " + childType.getParentColumn() + " = ?", params);
            }
        }
    }

    /** Every stored object of an entity, whole, in id order. */
    public static List<DynamicObject> loadAll(MainEntityType type) {
        ensure(type);
        Map<String, DynamicObject> cache = new HashMap<>();
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : select("select * from " + type.getAlias() + " order by fid", null)) {
            objects.add(build(type, row, cache));
        }
        return objects;
    }

    /** The stored object with this id, or for an id that is not stored, an empty object holding only the id. */
    public static DynamicObject reference(String entity, Object id) {
        MainEntityType type = Metadata.get(entity);
        if (id instanceof DynamicObject) {
            return (DynamicObject) id;
        }
        if (id == null || id.toString().isEmpty() || "0".equals(id.toString())) {
            return null;
        }
        return load(type, id, new HashMap<String, DynamicObject>());
    }

    private static DynamicObject load(MainEntityType type, Object id, Map<String, DynamicObject> cache) {
        String key = type.getName() + "#" + id;
        DynamicObject cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        ensure(type);
        Object pk = textPk(type) ? id.toString() : Long.valueOf(id.toString());
        List<Map<String, Object>> rows = select("select * from " + type.getAlias() + " where fid = ?", pk);
        if (rows.isEmpty()) {
            DynamicObject empty = new DynamicObject(type);
            empty.set("id", pk);
            cache.put(key, empty);
            return empty;
        }
        return build(type, rows.get(0), cache);
    }

    private static DynamicObject build(DynamicObjectType type, Map<String, Object> row, Map<String, DynamicObject> cache) {
        DynamicObject object = new DynamicObject(type);
        Object pk = row.get(type.getPkColumn());
        object.set("id", pk);
        if (type instanceof MainEntityType) {
            // Caching before the properties load lets a reference back to this bill reuse the same
            // object instead of recursing.
            cache.put(type.getName() + "#" + pk, object);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            if ("id".equals(prop.getName())) {
                continue;
            }
            DynamicObjectType childType = prop.getItemType();
            if (childType != null) {
                DynamicObjectCollection children = object.getDynamicObjectCollection(prop.getName());
                String order = childType.getProperty("seq") != null ? "fseq" : childType.getPkColumn();
                for (Map<String, Object> childRow : select("select * from " + childType.getAlias() + " where "
                        + childType.getParentColumn() + " = ? order by " + order, pk.toString())) {
                    children.add(build(childType, childRow, cache));
                }
                continue;
            }
            Object value = row.get(prop.getColumn().toLowerCase());
            if ("ref".equals(prop.getKind())) {
                boolean empty = value == null || value.toString().isEmpty() || "0".equals(value.toString());
                object.set(prop.getName(), empty ? null : load(Metadata.get(prop.getRefEntity()), value, cache));
            } else if ("bool".equals(prop.getKind())) {
                // A bool column holding anything but "1" reads as false.
                object.set(prop.getName(), "1".equals(value));
            } else if (value instanceof Timestamp) {
                object.set(prop.getName(), new Date(((Timestamp) value).getTime()));
            } else {
                object.set(prop.getName(), value);
            }
        }
        return object;
    }
}
