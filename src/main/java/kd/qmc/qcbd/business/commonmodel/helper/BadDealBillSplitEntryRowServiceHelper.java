/*
 * Recomputes quantity fields after an entry row of a disposition bill is split. It reads the entry
 * key, the source row index and the new row indexes from the row-operation arguments. It then
 * builds a row-to-quantity mapping from the unqualified quantity, material and unit fields, and
 * hands that mapping to the shared row-operation utility to write back the unqualified and base
 * quantities. An empty mapping stops the operation with a business exception.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.operation.entryrowop.model.EntryRowOpArgs;
import kd.qmc.qcbd.common.model.BillEntryQtyModel;
import kd.qmc.qcbd.common.util.BillEntryRowOpUtil;

/**
 * 处理意见拆分行helper
 */
public class BadDealBillSplitEntryRowServiceHelper {

    /**
     * 重新计算数量类字段（不合格数量，基本单位不合格数量）
     *
     * @param billObj
     * @param args
     */
    public static void calQtyTypeFields(DynamicObject billObj, EntryRowOpArgs args) {
        String entryKey = args.getEntryKey();
        Integer srcRowIndex = args.getSrcRowIndex();
        List<Integer> newRowIndex = args.getNewRowIndex();
        DynamicObjectCollection matEntrys = billObj.getDynamicObjectCollection(entryKey);
        // The mapping is built before any value is written, so a missing quantity aborts the
        // operation before any row is changed.
        Map<Integer, BillEntryQtyModel> rowQtyMap = getRowIndexQtyMapping(srcRowIndex, newRowIndex, matEntrys);
        // 重新计算数量类字段
        BillEntryRowOpUtil.setQtyValue(matEntrys, srcRowIndex, newRowIndex, rowQtyMap, "unqualiqty", "baseqty");
    }

    /**
     * 获取行号与数量的对应关系，没有数量时报错
     */
    private static Map<Integer, BillEntryQtyModel> getRowIndexQtyMapping(Integer srcRowIndex, List<Integer> newRowIndex, DynamicObjectCollection matEntrys) {
        Map<Integer, BillEntryQtyModel> rowQtyMap = BillEntryRowOpUtil.getRowIndexQtyMapping(matEntrys, "unqualiqty", "materielid",
                "unit", "baseunit", srcRowIndex, newRowIndex);
        // An empty map means the selected rows carry no quantity to distribute, so the split rows'
        // quantities cannot be worked out and the user gets a localized error.
        if (rowQtyMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("选中的行未填写数量，无法计算拆分行数量金额等字段。", "BadDealBillSplitEntryRowServiceHelper_0", "qmc-qcbd-business-commonmodel", new Object[0]));
        }
        return rowQtyMap;
    }
}
