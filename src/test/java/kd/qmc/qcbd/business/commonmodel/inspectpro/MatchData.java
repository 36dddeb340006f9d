package kd.qmc.qcbd.business.commonmodel.inspectpro;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stored data for plan-matching tests (ids 5_000_000..5_999_999): the match dimensions with their bill
 * fields, orgs, transaction types, plans and bills.
 */
public class MatchData {

    /**
     * Ids of the dimension records stored by seed(); types and plans refer to them through these.
     */
    public static final long MAT = 1599303399160004608L;
    public static final long SUP = 1599887438686307328L;
    public static final long BIZ = 1615104834913007616L;
    /**
     * Generated ids start here; an "id" pair given to newObject overrides it.
     */
    private static long nextId = 5_000_100L;
    private static boolean seeded;

    /** A new object of the entity with the next free id and the given key/value pairs. */
    public static DynamicObject newObject(String entity, Object... keyValues) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        // Set before the pairs, so a given "id" wins. One generated id is still used up, e.g.
        // "id", 7_006_001L stores 7_006_001.
        object.set("id", nextId++);
        return set(object, keyValues);
    }

    public static DynamicObject set(DynamicObject object, Object... keyValues) {
        // Pairs of key and value: a key must be a String, and an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    /** Adds a row with the key/value pairs to the owner's entry. */
    public static DynamicObject addRow(DynamicObject owner, String entryKey, Object... keyValues) {
        return set(owner.getDynamicObjectCollection(entryKey).addNew(), keyValues);
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    public static long store(String entity, Object... keyValues) {
        return save(newObject(entity, keyValues)).getLong("id");
    }

    /** The id of a reference, 0 when empty. */
    public static long id(DynamicObject object, String key) {
        DynamicObject value = object.getDynamicObject(key);
        // 0 for an empty reference, which the tests compare against for cleared fields.
        return value == null ? 0L : value.getLong("id");
    }

    /** Material, supplier and business-type dimensions, the bill fields they map to, the bill entities. */
    private static synchronized void seed() {
        // Runs once per JVM, however many test classes call org().
        if (seeded) {
            return;
        }
        seeded = true;
        String[] entities = {"qcnp_invbalinspec", "qcp_inspecapplypbill", "qcp_joininspbill", "qcnp_invbalbaddeal",
            "qcp_inspecapply_ext", "qcp_inspecapply_ext2"};
        // ext's parent is the apply bill and ext2's parent is ext.
        String[] parents = {"", "", "", "", entities[1], entities[4]};
        for (int i = 0; i < entities.length; i++) {
            save(newObject("bos_entityobject", "id", entities[i], "number", entities[i], "parent", parents[i]));
        }
        // Pairs of bill entity and bill field. The apply and bad-deal bills spell it materielid,
        // the others materialid.
        dimension(MAT, "MATERIAL", "materielid", "qcnp_invbalinspec", "materialid", "qcp_inspecapplypbill", "materielid",
                "qcp_joininspbill", "materialid", "qcnp_invbalbaddeal", "materielid", "test_headbill", "materialid");
        // No apply-bill mapping, so a supplier dimension has no field on that bill.
        dimension(SUP, "SUPPLIER", "supplier", "qcnp_invbalinspec", "supplier", "test_headbill", "supplier");
        dimension(BIZ, "BIZTYPE", "biztypeid", "qcnp_invbalinspec", "biztype");
    }

    private static void dimension(long id, String number, String proField, String... entityBillFields) {
        save(newObject("qcbd_pro_matchdimen", "id", id, "number", number, "profield", proField));
        // One mapping config per dimension, one row per entity and bill field pair.
        DynamicObject config = newObject("qcbd_pro_fieldmapconfig", "calfield", id);
        for (int i = 0; i < entityBillFields.length; i += 2) {
            addRow(config, "entryentity", "entityobject", entityBillFields[i], "billfield", entityBillFields[i + 1]);
        }
        save(config);
    }

    /** An inspection org with one department and one user in it: {org, dept, user}. */
    public static long[] org() {
        seed();
        long org = store("bos_org", "orgfunctions", "01,06");
        long dept = store("bos_org", "orgfunctions", "02");
        store("bos_org_relation", "fromorg", org, "fromview", "01", "toorg", dept, "toview", "02");
        // The user's entry row places it in the department.
        DynamicObject user = newObject("bos_user");
        addRow(user, "entryentity", "dpt", dept);
        return new long[]{org, dept, save(user).getLong("id")};
    }

    /** A stored transaction type of the org with the given match dimensions. */
    public static DynamicObject transacType(long org, boolean matchPriority, long... dimens) {
        return save(addDimens(newObject("qcbd_transactype", "org", org, "enable", "1", "matchpriority", matchPriority), dimens));
    }

    private static DynamicObject addDimens(DynamicObject object, long... dimens) {
        for (long dimen : dimens) {
            addRow(object, "promatchdimen", "fbasedataid", dimen);
        }
        return object;
    }

    /** A stored, enabled and audited plan of the org, one entry row per key/value array; returns its id. */
    public static long plan(long org, long[] dimens, Object[]... rows) {
        // Status C marks the plan audited; tests change it to A to make a draft.
        DynamicObject plan = addDimens(newObject("qcbd_inspectpro", "org", org, "enable", "1", "status", "C"), dimens);
        for (Object[] row : rows) {
            addRow(plan, "entryentity", row);
        }
        return save(plan).getLong("id");
    }

    /** Plan entry items: one for the standard's first row, with the org's department and user. */
    public static Object joinItems(DynamicObject std, long[] org) {
        // An unsaved plan exists only to get a subprojentry collection of the right type; it uses
        // up one id.
        DynamicObject planRow = addRow(newObject("qcbd_inspectpro"), "entryentity");
        addRow(planRow, "subprojentry", "stdentryid", std.getDynamicObjectCollection("entryentity").get(0).getLong("id"),
                "joindept", org[1], "joininspector", org[2]);
        return planRow.get("subprojentry");
    }

    /** A bill of the org and transaction type with one entry row per key/value array, stored and loaded back. */
    public static DynamicObject bill(String entity, String orgKey, long org, DynamicObject type, String entryKey, Object[]... rows) {
        // With no rows the entry key is never used, so a header-only bill may pass null.
        DynamicObject bill = newObject(entity, orgKey, org, "transactype", type);
        for (Object[] row : rows) {
            addRow(bill, entryKey, row);
        }
        // Reloaded so the entries and references read back as stored data, as id() reads
        // references as objects.
        return BusinessDataServiceHelper.loadSingle(save(bill).getPkValue(), entity);
    }
}
