// Part of the platform stand-in: reads entity metadata from metadata/<entity>.json on the class path.
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public final class Metadata {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    public static MainEntityType get(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            type = build(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    /** The numbers of every entity with a metadata file on the class path. */
    public static Set<String> all() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Metadata.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                // Only file URLs are listed, so metadata inside a jar is left out of all().
                if (!"file".equals(dir.getProtocol())) {
                    continue;
                }
                String[] files = new File(dir.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".json")) {
                        names.add(file.substring(0, file.length() - 5));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static JSONObject read(String entity) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + entity + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            byte[] bytes = readAll(in);
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static MainEntityType build(String entity) {
        JSONObject json = read(entity);
        String parent = json.getString("parent");
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> entries = new LinkedHashMap<>();
        // Only one parent level is read; the entity's own fields and entries replace the parent's
        // under the same key.
        if (parent != null) {
            JSONObject parentJson = read(parent);
            putAll(fields, parentJson.getJSONObject("fields"));
            putAll(entries, parentJson.getJSONObject("entries"));
        }
        putAll(fields, json.getJSONObject("fields"));
        putAll(entries, json.getJSONObject("entries"));
        String table = json.getString("table") != null ? json.getString("table") : "t_" + entity;
        String app = json.getString("app");
        String route = json.getString("route") != null ? json.getString("route") : app;
        MainEntityType type = json.getString("billTypePara") != null
                ? new BillEntityType(entity, table, app, route, json.getString("billTypePara"))
                : new MainEntityType(entity, table, app, route);
        addProperties(type, fields, entries, false);
        return type;
    }

    private static void putAll(Map<String, Object> target, JSONObject source) {
        if (source != null) {
            target.putAll(source);
        }
    }

    private static void addProperties(DynamicObjectType type, Map<String, Object> fields, Map<String, Object> entries, boolean row) {
        Object pkKind = fields.get("id");
        // The key is long unless fields.id names another kind; text gives a varchar key in the
        // store.
        type.getProperties().add(new DynamicProperty("id", pkKind == null ? "long" : pkKind.toString(), null, null));
        if (row) {
            type.getProperties().add(new DynamicProperty("seq", "int", null, null));
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            String kind = field.getValue().toString();
            if ("id".equals(key)) {
                continue;
            }
            if (kind.startsWith("ref:")) {
                type.getProperties().add(new BasedataProp(key, kind.substring(4)));
            } else if (kind.startsWith("mref:")) {
                DynamicObjectType rowType = new DynamicObjectType(key, type.getAlias() + "_" + key, "fpkid", "fid");
                rowType.getProperties().add(new DynamicProperty("id", "long", null, null));
                rowType.getProperties().add(new BasedataProp("fbasedataid", kind.substring(5)));
                type.getProperties().add(new DynamicProperty(key, "mref", kind.substring(5), rowType));
            } else {
                type.getProperties().add(new DynamicProperty(key, kind, null, null));
            }
        }
        boolean main = type instanceof MainEntityType;
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            JSONObject entryJson = (JSONObject) entry.getValue();
            String table = entryJson.getString("table") != null ? entryJson.getString("table") : type.getAlias() + "_" + entry.getKey();
            DynamicObjectType rowType = new DynamicObjectType(entry.getKey(), table,
                    main ? "fentryid" : "fdetailid", main ? "fid" : "fentryid");
            Map<String, Object> rowFields = new LinkedHashMap<>();
            Map<String, Object> rowEntries = new LinkedHashMap<>();
            putAll(rowFields, entryJson.getJSONObject("fields"));
            putAll(rowEntries, entryJson.getJSONObject("entries"));
            addProperties(rowType, rowFields, rowEntries, true);
            type.getProperties().add(new DynamicProperty(entry.getKey(), "entry", null, rowType));
        }
    }
}
