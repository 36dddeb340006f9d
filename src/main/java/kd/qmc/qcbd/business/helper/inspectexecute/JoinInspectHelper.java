package kd.qmc.qcbd.business.helper.inspectexecute;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcbd.common.model.joininspect.JoinInspectEntityModel;

/**
 * Join-inspection helper used when inspection bills are pushed down from apply bills.
 */
public class JoinInspectHelper {

    /**
     * Join-inspect registration of an inspection-bill entity; null when it has none.
     */
    public static JoinInspectEntityModel getEntityModel(String inspBillEntity) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }

    /**
     * Apply-bill id to its entry ids, read from the inspection bills.
     */
    public static Map<Long, Set<Long>> getApplyBillEntryMap(DynamicObject[] inspects, JoinInspectEntityModel model) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }

    /**
     * Loads the join-inspect bills by bill ids, source entry ids and bill status.
     */
    public static DynamicObject[] getInspectInfoCommon(String entity, Set<Long> billIds, QFilter extraFilter, Set<Long> srcEntryIds, String billStatus) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }

    /**
     * Copies join-inspection results onto the converted inspection bills.
     */
    public static void joinInspectToInspect(DynamicObject[] joinInspects, DynamicObject[] inspects, JoinInspectEntityModel model) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }
}
