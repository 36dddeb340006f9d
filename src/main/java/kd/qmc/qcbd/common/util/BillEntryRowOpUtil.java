package kd.qmc.qcbd.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcbd.common.model.BillEntryQtyModel;

/**
 * Quantity handling when an entry row is split.
 */
public class BillEntryRowOpUtil {

    /**
     * Row index to quantity of the source row and the new rows; empty when they have no quantity.
     */
    public static Map<Integer, BillEntryQtyModel> getRowIndexQtyMapping(DynamicObjectCollection entries, String qtyField, String materialField,
                                                                        String unitField, String baseUnitField, Integer srcRowIndex, List<Integer> newRowIndex) {
        throw new UnsupportedOperationException("not yet: Inventory inspection, result log and split rows");
    }

    /**
     * Writes the split quantities back to the rows.
     */
    public static void setQtyValue(DynamicObjectCollection entries, Integer srcRowIndex, List<Integer> newRowIndex,
                                   Map<Integer, BillEntryQtyModel> rowQty, String qtyField, String baseQtyField) {
        throw new UnsupportedOperationException("not yet: Inventory inspection, result log and split rows");
    }
}
