/*
 * Tests InspectStdHelper's routines that turn a stored inspection standard, or items picked from a
 * lookup, into the inspection-item rows of a joint inspection bill. A class-level setup stores one
 * inspection item with two check contents and one standard under the fixed ids below. The standard
 * has a sampled, joined type A row and an unsampled type B row. Each test then builds fresh bill
 * rows through InspectTestData and calls one helper. It checks which rows were copied, where they
 * were placed, and what seq and sampling quantities result.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.assertQty;
import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.newObj;
import static kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlainFormView;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectTestData;
import kd.qmc.qcbd.common.model.InspectProjModel;

public class InspectStdHelperTest {

    /**
     * Fixed ids let the lookups and the assertions refer to the stored records directly.
     */
    private static final long STD = 4_000_051L;
    private static final long ITEM = 4_000_061L;
    /**
     * Entry row ids are known only after saving, so data() captures them for the tests.
     */
    private static long joinRowId;
    private static long contentRowId;

    /** A standard with a sampled quantitative row (joined) and an unsampled B row; an item with two contents. */
    @BeforeClass
    public static void data() {
        // Stores the shared base data, including the sampling scheme InspectTestData.SCHEME used
        // below.
        InspectTestData.ensureBase();
        DynamicObject item = newObj("qcbd_inspectionitems");
        item.getDynamicObjectCollection("entryentity").addNew().set("checkcontent", "c1");
        item.getDynamicObjectCollection("entryentity").addNew().set("checkcontent", "c2");
        save(item, ITEM);
        // The row id of content c1, used as the picked entry in the check-item lookup test.
        contentRowId = item.getDynamicObjectCollection("entryentity").get(0).getLong("id");
        DynamicObject std = newObj("qcbd_inspectionstd");
        DynamicObject row = std.getDynamicObjectCollection("entryentity").addNew();
        row.set("isjoininspect", true);
        row.set("checkitems", ITEM);
        row.set("normtype", "A");
        row.set("specvalue", "5");
        row.set("topvalue", 6);
        // Only this row has a sampling scheme; the B row has none.
        row.set("projsamp", InspectTestData.SCHEME);
        row = std.getDynamicObjectCollection("entryentity").addNew();
        row.set("normtype", "B");
        row.set("specvalue", "OK");
        save(std, STD);
        // The id of the joined A row, which every copy below carries in stdentryid.
        joinRowId = std.getDynamicObjectCollection("entryentity").get(0).getLong("id");
    }

    private static DynamicObject std() {
        // Reloaded on each call, so changes made by one helper call don't carry over into another.
        return BusinessDataServiceHelper.loadSingle(STD, "qcbd_inspectionstd");
    }

    private static DynamicObjectCollection joinProjRows() {
        // An unsaved bill with one material row, so the returned rows have the item entity's type.
        DynamicObject bill = newObj("qcp_joininspbill");
        return bill.getDynamicObjectCollection("matintoentity").addNew().getDynamicObjectCollection("inspsubentity");
    }

    @Test
    public void setProjEntryByStdCopiesOnlyJoinedRows() {
        DynamicObjectCollection projRows = joinProjRows();
        // Only the first standard row is joined, so exactly one row is copied.
        InspectStdHelper.setProjEntryByStd(std(), projRows, new InspectProjModel(true), true);
        assertEquals(1, projRows.size());
        DynamicObject row = projRows.get(0);
        assertEquals(joinRowId, row.getLong("stdentryid"));
        assertEquals(ITEM, row.getLong("checkitems.id"));
        assertEquals("5", row.getString("specvalue"));
        assertQty(6, row.getBigDecimal("topvalue"));
        // The copied row's sampling scheme comes with its entry rows, of which
        // InspectTestData.SCHEME has 3.
        assertEquals(3, row.getDynamicObject("projsamp").getDynamicObjectCollection("entryentity").size());
        assertEquals(1, row.getInt("seq"));
    }

    @Test
    public void inspectStdAfterF7AppendsTheSelectedJoinedRows() {
        DynamicObjectCollection projRows = joinProjRows();
        // A blank row is already present, so the picked row is appended at index 1 with seq 2.
        projRows.addNew();
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.add(new ListSelectedRow(STD));
        selected.get(0).setEntryPrimaryKeyValue(joinRowId);
        InspectStdHelper.inspectStdAfterF7(selected, projRows, new InspectProjModel(true), true);
        assertEquals(2, projRows.size());
        assertEquals(joinRowId, projRows.get(1).getLong("stdentryid"));
        assertEquals(2, projRows.get(1).getInt("seq"));
    }

    @Test
    public void checkItemAfterF7OverwritesFromTheCurrentRowAndInsertsTheRest() {
        DynamicObjectCollection projRows = joinProjRows();
        for (int i = 0; i < 3; i++) {
            projRows.addNew();
        }
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.add(new ListSelectedRow(ITEM));
        selected.get(0).setEntryPrimaryKeyValue(contentRowId);
        // Starting at row 1 of 3, the item's two contents fill row 1 and a new row inserted at
        // index 2. The former row 2 moves to index 3, the total becomes 4, and the returned
        // collection holds the 2 changed rows.
        DynamicObjectCollection changed = InspectStdHelper.checkItemAfterF7(1, selected, projRows, new InspectProjModel(true));
        assertEquals(2, changed.size());
        assertEquals(4, projRows.size());
        assertEquals("c1", projRows.get(1).getString("checkcontent"));
        assertEquals("c2", projRows.get(2).getString("checkcontent"));
        assertEquals(ITEM, projRows.get(2).getLong("checkitems.id"));
        // seq is renumbered after the insert, so the moved row is now fourth.
        assertEquals(4, projRows.get(3).getInt("seq"));
    }

    @Test
    public void inspectionstdChangeRebuildsItemsWithTheirSampleSizes() {
        DynamicObject bill = InspectTestData.bill(4);
        DynamicObject mat = bill.getDynamicObjectCollection("matintoentity").get(0);
        // The sampled row's quantities are looked up for 50, giving 5 to sample and 1 to accept,
        // as asserted below.
        mat.set("materialqty", new BigDecimal("50"));
        mat.getDynamicObjectCollection("subsampleresentity").addNew();
        // Existing sample and measured rows, which changing the standard must clear.
        InspectTestData.measure(mat, 1L, "u1", "1", "Y");
        PlainFormView view = new PlainFormView(bill);
        view.getModel().setEntryCurrentRowIndex("matintoentity", 0);
        // Both standard rows become items here, unlike the joined-only copy above.
        InspectStdHelper.inspectionstdChange(bill, view, std(), 0);
        DynamicObjectCollection items = mat.getDynamicObjectCollection("inspsubentity");
        assertEquals(2, items.size());
        assertQty(5, items.get(0).getBigDecimal("projsampqty"));
        assertQty(1, items.get(0).getBigDecimal("projacceptqty"));
        // The unsampled B row has no scheme, yet it still gets a sample quantity of 4.
        assertNull(items.get(1).getDynamicObject("projsamp"));
        assertQty(4, items.get(1).getBigDecimal("projsampqty"));
        assertEquals(2, items.get(1).getInt("seq"));
        // Each rebuilt item gets its own non-empty uquuid.
        assertTrue(!items.get(0).getString("uquuid").isEmpty());
        assertNotEquals(items.get(0).getString("uquuid"), items.get(1).getString("uquuid"));
        // Old sample results and measured values are cleared.
        assertTrue(mat.getDynamicObjectCollection("subsampleresentity").isEmpty());
        assertTrue(mat.getDynamicObjectCollection("submeasuredvalentity").isEmpty());
    }
}
