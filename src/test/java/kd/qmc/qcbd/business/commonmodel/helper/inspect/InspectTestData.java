/*
 * Builds the fixtures of the inspection tests: ensureBase stores a material, two units with a 10
 * to 1 conversion, a three-row sampling scheme and a transaction type under fixed ids, and bill
 * builds an unsaved inspection bill that refers to them. measure adds value rows to a bill's
 * material row, and assertQty compares quantities by value. Callers run ensureBase before relying
 * on the stored ids, and create sample rows before passing a sample id to measure.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import java.math.BigDecimal;

import org.junit.Assert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stored base data and in-memory inspection bills of the sampling and judging tests (ids 4_000_xxx).
 */
public class InspectTestData {

    /**
     * Fixed ids in the 4_000_xxx range, so bills and scheme rows can refer to the stored records.
     */
    public static final long MATERIAL = 4_000_001L;
    public static final long BOX = 4_000_011L;
    public static final long PCS = 4_000_012L;
    public static final long SCHEME = 4_000_031L;
    public static final long TRANSACTYPE = 4_000_041L;

    public static DynamicObject newObj(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    public static DynamicObject save(DynamicObject obj, long id) {
        // The id is set before saving so the record is stored under the chosen fixed id.
        obj.set("id", id);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Material, units (1 BOX = 10 PCS), a lot-size sampling scheme and a transaction type with rule A. */
    public static void ensureBase() {
        save(newObj("bd_material"), MATERIAL);
        save(newObj("bd_measureunits"), BOX);
        save(newObj("bd_measureunits"), PCS);
        DynamicObject conv = newObj("bd_measureunitconv");
        conv.set("material", MATERIAL);
        conv.set("unit", BOX);
        conv.set("baseunit", PCS);
        conv.set("numerator", 10);
        conv.set("denominator", 1);
        save(conv, 4_000_021L);
        DynamicObject scheme = newObj("qcbd_sampscheme");
        // Lots 1 to 10 give 5 samples accepting 0; lots 11 to 100 have a row for unit PCS (8
        // samples, accept 2) and a row with unit id 0 (5 samples, accept 1).
        schemeRow(scheme, 1, 10, 0L, 5, 0);
        schemeRow(scheme, 11, 100, PCS, 8, 2);
        schemeRow(scheme, 11, 100, 0L, 5, 1);
        save(scheme, SCHEME);
        DynamicObject transacType = newObj("qcbd_transactype");
        transacType.set("sampnumrule", "A");
        save(transacType, TRANSACTYPE);
    }

    private static void schemeRow(DynamicObject scheme, int from, int to, long unit, int sampQty, int acceptQty) {
        DynamicObject row = scheme.getDynamicObjectCollection("entryentity").addNew();
        row.set("lotqtyfrom", from);
        row.set("lotqtyto", to);
        row.set("unit", unit);
        row.set("sampqty", sampQty);
        row.set("acceptqty", acceptQty);
    }

    /** An inspection bill with one material row (BOX, base PCS, accept number 0) and items u1, u2 of 2 samples each. */
    public static DynamicObject bill(int rinsQty) {
        // The bill is built in memory only and is not saved here.
        DynamicObject bill = newObj("qcnp_invbalinspec");
        bill.set("transactype", TRANSACTYPE);
        DynamicObject mat = bill.getDynamicObjectCollection("matintoentity").addNew();
        mat.set("materialid", MATERIAL);
        mat.set("unitfield", BOX);
        mat.set("baseunit", PCS);
        mat.set("rinsqty", rinsQty);
        mat.set("acstr", "0");
        for (String uuid : new String[]{"u1", "u2"}) {
            DynamicObject item = mat.getDynamicObjectCollection("inspsubentity").addNew();
            item.set("uquuid", uuid);
            // Each item starts with 2 samples and accept number 0, so in the tests a single
            // unqualified sample makes the item N.
            item.set("projsampqty", 2);
            item.set("projacceptqty", 0);
        }
        return bill;
    }

    public static DynamicObject measure(DynamicObject mat, long sampId, String uuid, String value, String judge) {
        DynamicObject row = mat.getDynamicObjectCollection("submeasuredvalentity").addNew();
        // Links the value row to a sample by its generated id and to an item by uuid, so the
        // sample id must come from a created sample row.
        row.set("exmapleid", sampId);
        row.set("projuuid", uuid);
        row.set("measuredval_rat", value);
        row.set("measuredval_judge", judge);
        return row;
    }

    public static void assertQty(long expected, BigDecimal actual) {
        // compareTo ignores scale, so 2 and 2.00 count as equal, where assertEquals on BigDecimal
        // would not.
        Assert.assertEquals(0, BigDecimal.valueOf(expected).compareTo(actual));
    }
}
