/*
 * Handles urgent-release submission: each source material entry matched to an inspection object
 * entry gets a completed, fully qualified inspection result with one batch row.
 * beginOperationTransaction reads the triggering bill ids, source entity and app id from
 * operateMeta, loads the inspection objects and entry rows once, and passes both to dealSubmit.
 * dealSubmit builds all results, saves them in one call, marks the source entries completed, and
 * writes each result id onto its inspection object entry. On any exception the base dealException
 * clears those ids and marks the entries errored, and the finally block saves the inspection
 * objects whether or not the submit failed.
 */
package kd.qmc.qcbd.business.commonmodel.baseplugin.insresult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;
import kd.qmc.qcbd.common.constant.InspResultConst;
import kd.qmc.qcbd.common.util.OperationPrompt;

/**
 * 急料放行-提交保存生成检验结果单
 */
public class UrgentpassSubmitResultPlugin extends SubmitResultBasePlugin {

    @Override
    public void beginOperationTransaction(BeginInspResOperationTransactionArgs e) {
        // 操作标识
        String operationKey = e.getOperationKey();
        // Bill ids arrive as strings and are parsed with Long.parseLong in getOpBillObjs, which
        // runs before the try, so a non-numeric id fails without the error cleanup.
        List<String> billIds = (List<String>) operateMeta.get("trigger_billids");
        String srcMetaKey = (String) operateMeta.get("trigger_entitynumber");
        String srcAppId = (String) operateMeta.get("trigger_appid");
        // 重新获取检验对象
        DynamicObject[] inspecObjs = getInspecObjs(srcAppId, srcMetaKey, billIds);
        // One row per material entry of the triggering bills; the same collection feeds both
        // dealSubmit and, on failure, dealException.
        DynamicObjectCollection billObjs = getOpBillObjs(srcMetaKey, billIds);
        // dealSubmit mutates the same inspecObjs array that the finally block saves, which is how
        // the new result ids are persisted.
        try {
            this.dealSubmit(srcAppId, srcMetaKey, operationKey, inspecObjs, billObjs);
        } catch (Exception exception) {
            // The entry key is passed explicitly because the base helpers read "materialentry.id"
            // from the query rows.
            this.dealException(inspecObjs, billObjs, srcMetaKey, "materialentry");
            // The message embeds the full stack trace of the original exception, including save
            // failures raised inside dealSubmit.
            throw new KDBizException(
                    String.format(
                            ResManager.loadKDString("生成检验结果发生异常，报错信息：%s","UrgentpassSubmitResultPlugin_0",  "qmc-qcbd-business-commonmodel", new Object[0]),
                            ExceptionUtils.getExceptionStackTraceMessage(exception)));
        } finally {
            // 保存检验对象
            SaveServiceHelper.save(inspecObjs);
        }
    }

    /**
     * The steps are ordered so that the code rule check fails before anything is built and the
     * source status is only updated after a successful save.
     */
    private void dealSubmit(String srcAppId, String srcMetaKey, String operationKey, DynamicObject[] inspecObjs, DynamicObjectCollection billObjs) {

        // 需要更新业务单检验状态的id
        List<Object> resultBillObjIds = new ArrayList<>(16);
        // 生成检验结果显示的实体标识
        String resultEntity = InspResultConst.getInspresultAppMap().get(srcAppId);
        // 检验结果
        List<DynamicObject> inspResultObjList = new ArrayList<>();
        // 初始化实体
        DynamicObject resultDyo = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        // 未配置编码规则，提示
        if (Objects.isNull(CodeRuleServiceHelper.getCodeRule(resultEntity, resultDyo, null))) {
            // getCodeRule is given an empty instance of the result entity just to test whether a
            // numbering rule exists.
            throw new KDBizException(ResManager.loadKDString("请配置编码规则。","UrgentpassSubmitResultPlugin_1", "qmc-qcbd-business-commonmodel", new Object[0]));
        }
        // Each inspection object is matched separately, so a bill referenced by several objects
        // can produce results for each of them.
        for (DynamicObject inspObj : inspecObjs) {
            // 根据生成条件-来源单据-通过检验对象-条目找出符合提交条件的来源单据条目
            Map<Long, DynamicObject> billObjIdsMap = getOpBillObjListByInspObj(billObjs, inspObj, "materialentry");

            // 符合提交条件的检验对象分录
            List<DynamicObject> inspObjEntrys = getInsObjEntry(inspObj, billObjIdsMap);
            // One result per matched entry: an object with two entries whose bills were both
            // queried yields two results and two entry ids for the status update.
            for (DynamicObject inspObjEntry : inspObjEntrys) {
                // 对应的来源单据条目
                DynamicObject billObj = billObjIdsMap.get(inspObjEntry.getLong("ass_billentryid"));
                // ID用来批量更新来源单据状态
                Object matEntryId = billObj.get("materialentry.id");
                // 构建检验结果单据
                DynamicObject inspResultObj = buildRespecResult(srcAppId, resultEntity, operationKey, inspObj, inspObjEntry, billObj);
                // 生成批检单
                buildRespecEntry(billObj, inspObj, inspResultObj);
                // 批量单据操作
                inspResultObjList.add(inspResultObj);
                // 单据id,批量更新来源单据生成检验结果状态
                resultBillObjIds.add(matEntryId);
                // 业务单据检验状态(检验结果id)
                inspObjEntry.set("ass_inspresbillid", inspResultObj.getLong("id"));
            }
        }
        // 保存检验结果
        OperationResult saveResult = SaveServiceHelper.saveOperate(resultEntity, inspResultObjList.toArray(new DynamicObject[0]),  OperateOption.create());
        // A failed save is raised as an exception so that beginOperationTransaction runs
        // dealException and clears the result ids already set in memory.
        if (!saveResult.isSuccess()) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("保存检验结果失败：%s","UrgentpassSubmitResultPlugin_2", "qmc-qcbd-business-commonmodel", new Object[0]),
                            OperationPrompt.getOutErrMsgLog(saveResult)));
        }
        // 标识业务单据检验状态
        if (!CollectionUtils.isEmpty(resultBillObjIds)) {
            // Only entries that produced a result are marked completed, and the guard skips the
            // SQL update when nothing matched.
            updateBillObjResultStatus(resultBillObjIds, InspResultConst.EXECSTATUSENUM.completed.name(), srcMetaKey, "materialentry");
        }
    }

    /**
     * 获取满足检验触发提交动作的单据条目
     *
     * @param srcMetaKey 来源单据实体标识
     * @param billIds 检验触发提交动作的单据ID
     * @return 满足检验触发提交动作的单据条目
     */
    private DynamicObjectCollection getOpBillObjs(String srcMetaKey, List<String> billIds) {
        // Aliases such as entryseq, materialid and qty are the flat names read by
        // buildRespecResult and buildRespecEntry, while materialentry.id keeps its path name.
        String selectFields = "id,biztype,billno,materialentry.id,materialentry.seq entryseq,"
                + "materialentry.materialid materialid,"
                + "materialentry.unit unit,materialentry.baseunit baseunit,"
                + "materialentry.qty qty,materialentry.baseqty baseqty";
        // Collecting into a set drops repeated bill ids before filtering.
        Set<Long> ids = billIds.stream().map(Long::parseLong).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", ids);
        return QueryServiceHelper.query(srcMetaKey, selectFields, qFilter.toArray());
    }

    /**
     * Builds one result header from the bill entry row and inspection object entry, marked
     * completed with the full entry quantity as qualified.
     */
    private DynamicObject buildRespecResult(String srcAppId, String resultEntity, String operationKey, DynamicObject inspecObj, DynamicObject inspObjentry, DynamicObject billObj) {
        DynamicObject inspResultObj = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        // 检验结果-主键
        long id = ORM.create().genLongId(resultEntity);
        // The id is generated before saving so dealSubmit can write it onto the inspection object
        // entry before the save call.
        inspResultObj.set("id", id);
        // 单据状态 B
        inspResultObj.set("billstatus", "B");
        // 单据类型
        inspResultObj.set("billtype",InspResultConst.getBilltypeMap().get(srcAppId) );
        // 事务类型
        inspResultObj.set("ass_transactype", -1L);
        // 业务类型
        inspResultObj.set("ass_biztype", billObj.get("biztype"));
        // 业务编号
        inspResultObj.set("ass_billno", billObj.get("billno"));
        // 真实来源单据实体标识
        inspResultObj.set("ass_entitynumber", inspObjentry.get("ass_entitynumber"));
        // 真实来源单据id
        inspResultObj.set("ass_billid", billObj.get("id"));
        // 真实来源单据分录id
        inspResultObj.set("ass_billentryid", billObj.get("materialentry.id"));
        // 真实来源单据分录行号
        inspResultObj.set("ass_billentryseq", billObj.get("entryseq"));
        // 检验对象id
        inspResultObj.set("insobjid", inspecObj.getLong("id"));
        // 检验对象分录id
        inspResultObj.set("insobjentryid", inspObjentry.getLong("id"));
        // 执行状态
        inspResultObj.set("execstatus", InspResultConst.EXECSTATUSENUM.completed.name());
        // 检验品物料
        inspResultObj.set("ck_materialid", billObj.get("materialid"));
        // 检验品物料单位
        inspResultObj.set("ck_unitid", billObj.get("unit"));
        // 检验品基本单位
        inspResultObj.set("ck_baseunitid", billObj.get("baseunit"));
        // 检验品合格数量
        inspResultObj.set("ck_qualifqty", billObj.get("qty"));
        // 检验品基本单位合格数量
        inspResultObj.set("ck_qualifbaseqty", billObj.get("baseqty"));
        // The batch row is added afterwards by buildRespecEntry, so the returned object has no
        // batch entries yet.
        return inspResultObj;
    }

    /*
     * 功能描述：创建批检单
     */
    private void buildRespecEntry(DynamicObject billObj, DynamicObject inspObj, DynamicObject inspResultObj) {
        // 检验对象分录-单据条目
        Optional<DynamicObject> insObjInspectEntryOpt = inspObj.getDynamicObjectCollection("entryentity")
                .stream()
                .filter(o -> o.getLong("ass_billentryid") == billObj.getLong("materialentry.id"))
                .findFirst();
        // dealSubmit calls this only for entries matched on the same bill entry id, so a row is
        // normally found; if several entries share that id, only the first is copied, and with
        // none the result keeps no batch row.
        if (insObjInspectEntryOpt.isPresent()) {
            // 检验对象分录
            DynamicObject insObjInspectEntry = insObjInspectEntryOpt.get();
            // 检验结果分录-批检单
            DynamicObjectCollection resultEntrys = inspResultObj.getDynamicObjectCollection("splitbatchentity");
            // The row is created from the collection's own entry type so its fields match the
            // result entity's batch entry.
            DynamicObject entryObj = new DynamicObject(resultEntrys.getDynamicObjectType());
            // The direct source fields come from the inspection object entry, while the m_src
            // fields below come from the inspection object header.
            entryObj.set("m_srcbillid_direct", insObjInspectEntry.get("ass_billid"));
            entryObj.set("m_srcentitynumber_direct", insObjInspectEntry.get("ass_entitynumber"));
            entryObj.set("m_srcbillentryid_direct", insObjInspectEntry.get("ass_billentryid"));
            entryObj.set("m_srcbillentryseq_direct", insObjInspectEntry.get("ass_billentryseq"));
            entryObj.set("m_srcentrynumber_direct", insObjInspectEntry.get("ass_entrynumber"));
            // 合格数量
            entryObj.set("m_qualifqty", billObj.get("qty"));
            // 合格基本单位数量
            entryObj.set("m_qualifybaseqty", billObj.get("baseqty"));
            // 判定结果：合格
            entryObj.set("m_samplingresult", "B");
            // 来源单实体标识
            entryObj.set("m_srcentitynumber", inspObj.get("srcentitynumber"));
            // 来源单编号
            entryObj.set("m_srcbillno", inspObj.get("srcbillno"));
            // 来源单ID
            entryObj.set("m_srcbillid", inspObj.get("srcbillid"));
            // 来源单行ID
            entryObj.set("m_srcbillentryid", inspObj.get("srcentryid"));
            // 来源单行序号
            entryObj.set("m_srcbillentryseq", inspObj.get("srcentryseq"));
            // 来源单业务系统
            entryObj.set("m_srcsystem", inspObj.get("scsystem"));
            // 送检单位
            entryObj.set("m_submitunit", inspObj.get("srcunitid"));

            // Adding to the collection attaches the row to inspResultObj, so it is saved together
            // with the result header.
            resultEntrys.add(entryObj);
        }
    }
}
