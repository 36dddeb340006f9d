/*
 * Shared helpers for inspection-result submit plugins: they load inspection objects for a source
 * entity and its bill ids, match queried source entry rows to inspection object entries through
 * ass_billid and ass_billentryid, and write a result status straight into the source entry table
 * by SQL. dealException chains the two matching helpers to clear ass_inspresbillid on the matched
 * entries and then marks the queried entry rows as errored. Inspection objects are only changed in
 * memory here, so saving them is left to the caller.
 */
package kd.qmc.qcbd.business.commonmodel.baseplugin.insresult;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.qmc.qcbd.business.commonmodel.plugin.AbstractInspResultOperationServicePlugIn;
import kd.qmc.qcbd.business.helper.InspObjectHelper;
import kd.qmc.qcbd.common.constant.InspResultConst;
import kd.qmc.qcbd.common.util.MainEntityTypeUtil;

public class SubmitResultBasePlugin extends AbstractInspResultOperationServicePlugIn {

    /**
     * Undoes a failed submit: the entry key must name the entry whose id was selected as
     * "<key>.id" in billObjs.
     */
    public void dealException(DynamicObject[] inspecObjs, DynamicObjectCollection billObjs, String srcMetaKey, String entityEtryKey) {
        for (DynamicObject inspObj : inspecObjs) {
            // The same matching that dealSubmit uses is applied again here, so exactly the entries
            // that may have received a result id are the ones cleared.
            Map<Long, DynamicObject> billObjIdsMap = getOpBillObjListByInspObj(billObjs, inspObj, entityEtryKey);
            List<DynamicObject> entrys = getInsObjEntry(inspObj, billObjIdsMap);

            // 清空检验对象分录上的检验结果id
            entrys.forEach(o -> o.set("ass_inspresbillid", 0L));
        }

        // 标识业务单据检验状态：异常
        List<Object> billObjIds = billObjs.stream().map(o -> o.get(entityEtryKey + ".id")).distinct().collect(Collectors.toList());
        // Ids come from every queried row, matched or not, and distinct() keeps each entry id once
        // before the SQL update.
        updateBillObjResultStatus(billObjIds, InspResultConst.EXECSTATUSENUM.errored.name(), srcMetaKey, entityEtryKey);
    }


    /*
     * 功能描述：根据生成条件-来源单据-通过检验对象-条目找出符合提交条件的来源单据条目
     */
    public Map<Long, DynamicObject> getOpBillObjListByInspObj(DynamicObjectCollection billObjs, DynamicObject inspecObj, String entityEntryKey) {

        //1.根据生成条件-来源单据-通过检验对象-条目找出符合提交条件的来源单据条目
        return billObjs.stream()
                .filter(o -> inspecObj.getDynamicObjectCollection("entryentity")
                        .stream()
                        .mapToLong(o1 -> o1.getLong("ass_billid"))
                        .anyMatch(o2 -> o2 == o.getLong("id")))
                .collect(Collectors.toMap(item -> item.getLong(entityEntryKey + ".id"), item -> item, (a, b) -> a));
    }

    /**
     * Keeps inspection object entries whose ass_billentryid is a key of the map built by
     * getOpBillObjListByInspObj. That map holds only rows whose bill id appears as ass_billid on
     * some entry of the object, keyed by entry id, with the first row kept on a duplicate key. An
     * entry whose bill entry was not queried is dropped, and an object with no match yields an
     * empty list.
     */
    public List<DynamicObject> getInsObjEntry(DynamicObject inspecObj, Map<Long, DynamicObject> billObjList) {
        return inspecObj.getDynamicObjectCollection("entryentity")
                .stream()
                .filter(o -> {
                    // 满足在符合提交条件的来源单据条目内的检验对象条目
                    return billObjList.containsKey(o.getLong("ass_billentryid"));
                })
                .collect(Collectors.toList());
    }

    /**
     * The inspection object entity number depends on the source app id, so each app reads its own
     * inspection object entity.
     */
    public DynamicObject[] getInspecObjs(String srcAppId, String metaKey, List<String> billIds) {
        String entityNameInspObj = InspObjectHelper.getInspObjEntityNumberByAppid(srcAppId);
        // Only the listed fields are loaded, so any field read later by the matching or by result
        // building must appear here.
        String selectedField = "id,biztype,srcbillid,srcentitynumber,srcentryid,srcentryseq,srcbillno,scsystem,srcunitid,ass_billid,ass_billentryid,ass_inspresbillid,ass_status,ass_entitynumber,ass_inspfirstentrykey,ass_billentryseq,ass_entrynumber,"
                + "ass_handmethed,ass_newhandmode";
        // Both conditions use entry fields, restricting the load to objects with entries for this
        // source entity and these bills.
        QFilter qFilter = new QFilter("entryentity.ass_entitynumber", "=", metaKey);
        qFilter.and("entryentity.ass_billid", "in", billIds);
        return BusinessDataServiceHelper.load(entityNameInspObj, selectedField, qFilter.toArray());
    }
    
    /*
     * 功能描述：标识业务单据生成检验结果状态
     */
    public void updateBillObjResultStatus(List<Object> billObjIds, String status, String metaKey, String entityEtryKey) {

        // The physical table is resolved from the entity metadata and entry key, so the update
        // targets the entry table rather than the header.
        MainEntityType objEntityType = MetadataServiceHelper.getDataEntityType(metaKey);
        String relateTableName = MainEntityTypeUtil.getTableName(objEntityType, entityEtryKey);

        SqlBuilder sbSql = new SqlBuilder();
        sbSql.append(String.format("update %s ", relateTableName));
        // The status is bound as a parameter and appendIn compares the ids against fentryid, so
        // callers must pass entry ids, not bill ids.
        sbSql.append("set fresultstatus = ? where", status);
        sbSql.appendIn("fentryid", billObjIds);
        // The update runs on the qmc route, separately from the ORM saves the callers perform.
        DB.update(DBRoute.of("qmc"), sbSql);
    }
}
