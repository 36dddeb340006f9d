package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcbd.common.model.BillEntryQtyModel;

/**
 * Quantity handling when an entry row is split.
 */
public class BillEntryRowOpUtil {

    /**
     * Row index to quantity of the source row and the new rows; empty when they have no quantity.
     * The source row's quantity is shared out evenly over the source row and the new rows, at the
     * quantity's scale; the source row keeps what does not divide evenly. Each base quantity is the
     * row's share converted from its unit into the base unit of its material.
     */
    public static Map<Integer, BillEntryQtyModel> getRowIndexQtyMapping(DynamicObjectCollection entries, String qtyField, String materialField,
                                                                        String unitField, String baseUnitField, Integer srcRowIndex, List<Integer> newRowIndex) {
        Map<Integer, BillEntryQtyModel> rowQty = new HashMap<>(16);
        DynamicObject srcRow = entries.get(srcRowIndex);
        BigDecimal srcQty = srcRow.getBigDecimal(qtyField);
        // setQtyValue needs an entry for every row, so callers check for an empty map before
        // writing back.
        if (null == srcQty || 0 == srcQty.signum()) {
            return rowQty;
        }
        // An empty newRowIndex divides by one and leaves the whole quantity on the source row.
        BigDecimal newCount = BigDecimal.valueOf(newRowIndex.size());
        // Rounded down at the source's scale, so the new rows never take more than the source
        // holds. For example, 10.00 over 3 rows gives 3.33 each.
        BigDecimal share = srcQty.divide(newCount.add(BigDecimal.ONE), srcQty.scale(), RoundingMode.DOWN);
        // The source row keeps the remainder: 10.00 - 2 × 3.33 = 3.34, so the shares sum to the
        // original exactly.
        BigDecimal srcShare = srcQty.subtract(share.multiply(newCount));
        rowQty.put(srcRowIndex, getQtyModel(srcRow, srcShare, materialField, unitField, baseUnitField));
        for (Integer rowIndex : newRowIndex) {
            rowQty.put(rowIndex, getQtyModel(entries.get(rowIndex), share, materialField, unitField, baseUnitField));
        }
        return rowQty;
    }

    private static BillEntryQtyModel getQtyModel(DynamicObject row, BigDecimal qty, String materialField,
                                                 String unitField, String baseUnitField) {
        BillEntryQtyModel qtyModel = new BillEntryQtyModel();
        qtyModel.setQty(qty);
        // Each base quantity is converted from that row's own share, not split from the source
        // row's base quantity.
        qtyModel.setBaseQty(BaseUnitQtyConVertUtil.getQtyConvert(row.getLong(materialField), row.getLong(unitField),
                qty, row.getDynamicObject(baseUnitField)));
        return qtyModel;
    }

    /**
     * Writes the split quantities back to the source row and the new rows.
     */
    public static void setQtyValue(DynamicObjectCollection entries, Integer srcRowIndex, List<Integer> newRowIndex,
                                   Map<Integer, BillEntryQtyModel> rowQty, String qtyField, String baseQtyField) {
        // Copy, so inserting the source index does not change the caller's list.
        List<Integer> rowIndexes = new ArrayList<>(newRowIndex);
        // Writes the source row first, then the new rows in their given order.
        rowIndexes.add(0, srcRowIndex);
        for (Integer rowIndex : rowIndexes) {
            // The map must hold every index written here. A missing one gives null, and the next
            // line throws.
            BillEntryQtyModel qtyModel = rowQty.get(rowIndex);
            DynamicObject row = entries.get(rowIndex);
            row.set(qtyField, qtyModel.getQty());
            row.set(baseQtyField, qtyModel.getBaseQty());
        }
    }
}
