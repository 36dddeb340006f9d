/*
 * Checks how the bad-deal split helper shares a row's unqualified quantity among the rows created
 * by a split and recomputes each row's base quantity. splitBill stores a bill with one row and a
 * 12-to-1 unit conversion, reloads it and appends two copies of that row. calQtyTypeFields then
 * receives source row 0 and new rows 1 and 2.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.operation.entryrowop.model.EntryRowOpArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Splitting a bad-deal row: the split operation has copied the source row into new rows, the helper shares out
 * the unqualified quantity and converts each share into the base unit.
 */
public class BadDealBillSplitEntryRowServiceHelperTest {

    /**
     * Builds an unsaved object of the entity with an explicit id.
     */
    private static DynamicObject newObject(String entity, long id) {
        DynamicObject object = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        object.set("id", id);
        return object;
    }

    /** Stores a bill whose one row holds the quantity in boxes of 12 pieces, loads it and copies the row twice. */
    private static DynamicObject splitBill(long billId, int qty) {
        // The conversion takes id billId + 1, so the bill ids chosen by the tests must leave that
        // id free. Numerator 12 over denominator 1 gives 12 base units per unit.
        DynamicObject conv = newObject("bd_measureunitconv", billId + 1);
        conv.set("material", 8_200_001L);
        conv.set("unit", 8_200_002L);
        conv.set("baseunit", 8_200_003L);
        conv.set("numerator", 12);
        conv.set("denominator", 1);
        DynamicObject bill = newObject("qcnp_invbalbaddeal", billId);
        DynamicObject row = bill.getDynamicObjectCollection("materialentry").addNew();
        row.set("materielid", 8_200_001L);
        row.set("unit", 8_200_002L);
        row.set("baseunit", 8_200_003L);
        row.set("unqualiqty", qty);
        row.set("baseqty", qty * 12);
        SaveServiceHelper.save(new DynamicObject[]{conv, bill});
        // Reloaded before the copies are added, so only row 0 is stored and the two copies exist
        // in memory only.
        bill = BusinessDataServiceHelper.loadSingle(billId, "qcnp_invbalbaddeal");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
        for (int i = 0; i < 2; i++) {
            DynamicObject copy = rows.addNew();
            for (String key : new String[]{"materielid", "unit", "baseunit", "unqualiqty", "baseqty"}) {
                copy.set(key, rows.get(0).get(key));
            }
        }
        return bill;
    }

    /**
     * compareTo ignores scale, so for example 3.33 and 3.330 compare equal.
     */
    private static void assertRow(DynamicObject row, String qty, String baseQty) {
        assertEquals(0, new BigDecimal(qty).compareTo(row.getBigDecimal("unqualiqty")));
        assertEquals(0, new BigDecimal(baseQty).compareTo(row.getBigDecimal("baseqty")));
    }

    @Test
    public void splitSharesTheSourceQuantityOverTheNewRows() {
        DynamicObject bill = splitBill(8_200_100L, 10);
        BadDealBillSplitEntryRowServiceHelper.calQtyTypeFields(bill, new EntryRowOpArgs("materialentry", 0, Arrays.asList(1, 2)));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("materialentry");
        assertRow(rows.get(0), "3.3333333334", "40.0000000008");
        assertRow(rows.get(1), "3.3333333333", "39.9999999996");
        assertRow(rows.get(2), "3.3333333333", "39.9999999996");
    }

    @Test
    public void splitOfARowWithNoQuantityIsRefused() {
        DynamicObject bill = splitBill(8_200_200L, 0);
        try {
            BadDealBillSplitEntryRowServiceHelper.calQtyTypeFields(bill, new EntryRowOpArgs("materialentry", 0, Arrays.asList(1, 2)));
            fail("a split with no quantity must be refused");
        } catch (KDBizException expected) {
            assertRow(bill.getDynamicObjectCollection("materialentry").get(1), "0", "0");
        }
    }
}
