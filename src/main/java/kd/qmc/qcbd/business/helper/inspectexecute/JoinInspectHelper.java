package kd.qmc.qcbd.business.helper.inspectexecute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.qcbd.common.model.joininspect.JoinInspectEntityModel;

/**
 * Join-inspection helper used when inspection bills are pushed down from apply bills.
 */
public class JoinInspectHelper {

    private static final String MATENTRY = "matintoentity";

    private static final String PROJENTRY = "inspsubentity";

    /**
     * Item fields holding the join-inspection result, copied from the join-inspect bill.
     */
    private static final String[] RESULT_FIELDS = {"joindept", "joininspector", "projsampqty", "projacceptqty",
        "choosesampqty", "projqualifiyqty", "projunqualifiyqty", "projckval", "projckresult", "projckvalstr"};

    /**
     * Inspection-bill entity to its join-inspect registration.
     */
    private static final Map<String, JoinInspectEntityModel> ENTITY_MODELS = new HashMap<>(16);

    static {
        // Only this entity is registered. getEntityModel returns null for every other entity, so
        // callers must handle null.
        ENTITY_MODELS.put("qcnp_invbalinspec", new JoinInspectEntityModel("qcp_inspecapplypbill", "qcp_joininspbill"));
    }

    /**
     * Join-inspect registration of an inspection-bill entity; null when it has none.
     */
    public static JoinInspectEntityModel getEntityModel(String inspBillEntity) {
        return ENTITY_MODELS.get(inspBillEntity);
    }

    /**
     * Apply-bill id to its entry ids, read from the inspection bills' material rows.
     */
    public static Map<Long, Set<Long>> getApplyBillEntryMap(DynamicObject[] inspects, JoinInspectEntityModel model) {
        Map<Long, Set<Long>> applyEntryMap = new HashMap<>(16);
        for (DynamicObject inspect : inspects) {
            for (DynamicObject matRow : inspect.getDynamicObjectCollection(MATENTRY)) {
                long applyBillId = matRow.getLong("srcbillid");
                // Rows without a source bill (id 0 or less) are skipped. Entry ids go into a set,
                // so repeats collapse.
                if (applyBillId > 0L) {
                    applyEntryMap.computeIfAbsent(applyBillId, k -> new HashSet<>(16)).add(matRow.getLong("srcbillentryid"));
                }
            }
        }
        return applyEntryMap;
    }

    /**
     * Loads the join-inspect bills by bill ids, source entry ids and bill status, with the fields
     * that joinInspectToInspect reads.
     */
    public static DynamicObject[] getInspectInfoCommon(String entity, Set<Long> billIds, QFilter extraFilter, Set<Long> srcEntryIds, String billStatus) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("id", "in", billIds));
        filters.add(new QFilter(MATENTRY + ".srcbillentryid", "in", srcEntryIds));
        filters.add(new QFilter("billstatus", "=", billStatus));
        if (extraFilter != null) {
            filters.add(extraFilter);
        }
        // This yields
        // "id,matintoentity.srcbillentryid,inspsubentity.stdentryid,inspsubentity.joindept,…,inspsubentity.projckvalstr",
        // one entry for each of the RESULT_FIELDS.
        String fields = "id," + MATENTRY + ".srcbillentryid," + PROJENTRY + ".stdentryid," + PROJENTRY + "."
            + String.join("," + PROJENTRY + ".", RESULT_FIELDS);
        return BusinessDataServiceHelper.load(entity, fields, filters.toArray(new QFilter[0]));
    }

    /**
     * Copies join-inspection results onto the converted inspection bills: each join-inspected item
     * of a material row takes the result of the join-inspect item with the same standard entry,
     * on a join-inspect material row from the same apply-bill entry.
     */
    public static void joinInspectToInspect(DynamicObject[] joinInspects, DynamicObject[] inspects, JoinInspectEntityModel model) {
        // 申请单分录ID + 标准分录ID -> 关联检验项目
        Map<String, DynamicObject> joinItemMap = new HashMap<>(16);
        for (DynamicObject joinInspect : joinInspects) {
            for (DynamicObject matRow : joinInspect.getDynamicObjectCollection(MATENTRY)) {
                for (DynamicObject joinItem : matRow.getDynamicObjectCollection(PROJENTRY)) {
                    // The key joins apply-entry id and standard-entry id, e.g. 1001 and 2002 give
                    // "1001_2002". A later item with the same key replaces an earlier one.
                    joinItemMap.put(matRow.getLong("srcbillentryid") + "_" + joinItem.getLong("stdentryid"), joinItem);
                }
            }
        }
        for (DynamicObject inspect : inspects) {
            for (DynamicObject matRow : inspect.getDynamicObjectCollection(MATENTRY)) {
                for (DynamicObject item : matRow.getDynamicObjectCollection(PROJENTRY)) {
                    DynamicObject joinItem = joinItemMap.get(matRow.getLong("srcbillentryid") + "_" + item.getLong("stdentryid"));
                    // Items without isjoininspect keep their own values even when a join item
                    // matches.
                    if (joinItem == null || !item.getBoolean("isjoininspect")) {
                        continue;
                    }
                    for (String field : RESULT_FIELDS) {
                        // Nulls are copied too, so a null on the join item clears the field on the
                        // inspection item.
                        item.set(field, joinItem.get(field));
                    }
                    // Links the item back to the primary key of the join item it came from.
                    item.set("srcitementryid", joinItem.getPkValue());
                }
            }
        }
    }
}
