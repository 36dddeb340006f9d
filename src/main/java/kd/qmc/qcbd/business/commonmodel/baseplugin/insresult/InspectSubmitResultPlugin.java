/*
 * Generates inspection result bills from the matintoentity rows of the triggering bill, one result
 * for each inspection object entry that passes the filters. beginOperationTransaction reads bill
 * ids, entity, app and an optional map of modified quantities from operateMeta. It loads the
 * inspection objects and bill rows and calls dealSubmit, which filters the entries and builds each
 * result with buildRespecResult and buildRespecEntry. It then saves all results together and
 * passes the two id lists to updateBillObjResultStatus. Where the modified-quantity map has an
 * entry id, its values take the place of the queried quantities in both the result header and its
 * split-batch row. The inspection objects are saved in the finally block whatever the outcome.
 */
package kd.qmc.qcbd.business.commonmodel.baseplugin.insresult;

import java.math.BigDecimal;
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
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;
import kd.qmc.qcbd.common.constant.InspResultConst;
import kd.qmc.qcbd.common.util.OperationPrompt;

/**
 * @description 生成检验结果
 */
public class InspectSubmitResultPlugin extends SubmitResultBasePlugin {

    /**
     * Besides the bill ids, entity and app, trigger_modifiedInfos may be present, keyed by
     * matintoentity id. It may also be null, because both builders check for null before using it.
     */
    @Override
    public void beginOperationTransaction(BeginInspResOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        List<String> billIds = (List<String>)  this.operateMeta.get("trigger_billids");
        String srcMetaKey = (String) this.operateMeta.get("trigger_entitynumber");
        String srcAppId = (String) this.operateMeta.get("trigger_appid");
        Map<Long, Map<String,Object>> modifiedInfos = (Map<Long, Map<String,Object>>) this.operateMeta.get("trigger_modifiedInfos");
        DynamicObject[] inspecObjs = getInspecObjs(srcAppId, srcMetaKey, billIds);
        DynamicObjectCollection billObjs = getOpBillObjs(srcMetaKey, billIds);
        try{
            dealSubmit(srcAppId, srcMetaKey, operationKey, inspecObjs, billObjs, modifiedInfos);
        }
        catch (Exception exception){
            // Failures pass through dealException with the matintoentity key and are then rethrown
            // with the full stack trace text.
            dealException(inspecObjs, billObjs, srcMetaKey, "matintoentity");
            throw new KDBizException(String.format(ResManager.loadKDString("生成检验结果发生异常，报错信息：%s", "InspectSubmitResultPlugin_0", "qmc-qcbd-business-commonmodel", new Object[0]), ExceptionUtils.getExceptionStackTraceMessage(exception)));
        }
        finally{
            // Saves the inspection objects on both success and failure, keeping any
            // ass_inspresbillid values already written.
            SaveServiceHelper.save(inspecObjs);
        }
    }

    /**
     * Works like the defective-goods flow, but filters on qualified quantity and threads
     * modifiedInfos through to both builders.
     */
    private void dealSubmit(String srcAppId, String srcMetaKey, String operationKey, DynamicObject[] inspecObjs, DynamicObjectCollection billObjs, Map<Long, Map<String,Object>> modifiedInfos){
        List<Object> resultBillObjIds = new ArrayList<>(16);
        List<Object> noResultBillObjIds = new ArrayList<>(16);
        String resultEntity = InspResultConst.getInspresultAppMap().get(srcAppId);
        List<DynamicObject> inspResultObjList = new ArrayList<>();
        DynamicObject resultDyo = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        // A result object is created only to check that the result entity has a code rule, and the
        // method throws before any work if it has none.
        if(Objects.isNull(CodeRuleServiceHelper.getCodeRule(resultEntity, resultDyo, null))){
            throw new KDBizException(ResManager.loadKDString("请设置编码规则。", "InspectSubmitResultPlugin_1", "qmc-qcbd-business-commonmodel", new Object[0]));
        }
        for(DynamicObject inspObj : inspecObjs){
            Map<Long, DynamicObject> billObjIdsMap = getOpBillObjListByInspObj(billObjs, inspObj, "matintoentity");
            List<DynamicObject> inspObjEntrys = getInsObjEntry(inspObj, billObjIdsMap);
            for(DynamicObject inspObjEntry : inspObjEntrys){
                DynamicObject billObj = billObjIdsMap.get(inspObjEntry.getLong("ass_billentryid"));
                Object billObjId = billObj.get("matintoentity.id");
                // A zero or negative qualified quantity produces no result unless the business
                // type number is qcpp-003. For example, qualiqty 0 under another type is skipped,
                // while under qcpp-003 it goes on to the key check. Because of short-circuit
                // evaluation, biztype is only read when the quantity is not positive.
                if(billObj.getBigDecimal("matintoentity.qualiqty").compareTo(BigDecimal.ZERO) <= 0
                        && !inspObj.getDynamicObject("biztype").getString("number").equals("qcpp-003")){
                    inspObjEntry.set("ass_inspresbillid", "B");
                    noResultBillObjIds.add(billObjId);
                    continue;
                }
                String inspFirstEntryKey = inspObjEntry.getString("ass_inspfirstentrykey");
                // Without a first-inspection key there is nothing to link the split-batch row to,
                // so the entry is skipped.
                if(StringUtils.isBlank(inspFirstEntryKey)){
                    noResultBillObjIds.add(billObjId);
                    continue;
                }
                DynamicObject inspResultObj = buildRespecResult(srcAppId, resultEntity, operationKey, inspObj, inspObjEntry, billObj, modifiedInfos);
                // The id after the last underscore identifies the first-inspection entry, so key
                // y_2002 gives 2002. A non-numeric suffix throws and ends up in the catch block.
                buildRespecEntry(billObj, inspObj, Long.valueOf(inspFirstEntryKey.substring(inspFirstEntryKey.lastIndexOf("_") + 1)), inspResultObj, modifiedInfos);
                inspResultObjList.add(inspResultObj);
                resultBillObjIds.add(billObjId);
                // Possible because the result id was generated before saving.
                inspObjEntry.set("ass_inspresbillid", Long.valueOf(inspResultObj.getLong("id")));
            }
        }
        // One save covers every result. A failure throws here, so neither status update runs.
        OperationResult saveResult = SaveServiceHelper.saveOperate(resultEntity, inspResultObjList.toArray(new DynamicObject[0]), OperateOption.create());
        if(!saveResult.isSuccess()){
            throw new KDBizException(String.format(ResManager.loadKDString("保存检验结果失败：%s", "InspectSubmitResultPlugin_2", "qmc-qcbd-business-commonmodel", new Object[0]), OperationPrompt.getOutErrMsgLog(saveResult)));
        }
        if(!CollectionUtils.isEmpty(resultBillObjIds)){
            // Entries that got a result become completed, while skipped ones are given a single
            // space as their status.
            updateBillObjResultStatus(resultBillObjIds, InspResultConst.EXECSTATUSENUM.completed.name(), srcMetaKey, "matintoentity");
        }
        if(!CollectionUtils.isEmpty(noResultBillObjIds)){
            updateBillObjResultStatus(noResultBillObjIds, " ", srcMetaKey, "matintoentity");
        }
    }

    private DynamicObjectCollection getOpBillObjs(String srcMetaKey, List<String> billIds){
        String selectFields = "id,biztype,transactype,billno,matintoentity.id,matintoentity.seq,matintoentity.materialid,"
                + "matintoentity.unitfield,matintoentity.baseunit,matintoentity.materialqty,"
                + "matintoentity.baseqty,matintoentity.qualiqty,matintoentity.basequaliqty,matintoentity.samplingresult";
        // Ids are parsed from strings into a set. The entry fields make the query return one row
        // per entry, including the qualified quantities the filter in dealSubmit relies on.
        Set<Long> ids = billIds.stream().map(Long::parseLong).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", ids);
        return QueryServiceHelper.query(srcMetaKey, selectFields, qFilter.toArray());
    }

    private DynamicObject buildRespecResult(String srcAppId, String resultEntity, String operationKey, DynamicObject inspecObj, DynamicObject inspObjentry, DynamicObject billObj, Map<Long, Map<String,Object>> modifiedInfos){
        DynamicObject inspResultObj = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        // The id is generated in advance so that dealSubmit can link the inspection object entry
        // to it right away.
        long id = ORM.create().genLongId(resultEntity);
        inspResultObj.set("id", id);
        inspResultObj.set("billstatus", "B");
        inspResultObj.set("billtype", InspResultConst.getBilltypeMap().get(srcAppId));
        inspResultObj.set("ass_transactype", billObj.get("transactype"));
        inspResultObj.set("ass_biztype", billObj.get("biztype"));
        inspResultObj.set("ass_billno", billObj.get("billno"));
        inspResultObj.set("ass_entitynumber", inspObjentry.get("ass_entitynumber"));
        inspResultObj.set("ass_billid", billObj.get("id"));
        inspResultObj.set("ass_billentryid", billObj.get("matintoentity.id"));
        inspResultObj.set("ass_billentryseq", billObj.get("matintoentity.seq"));
        inspResultObj.set("insobjid", Long.valueOf(inspecObj.getLong("id")));
        inspResultObj.set("insobjentryid", Long.valueOf(inspObjentry.getLong("id")));
        inspResultObj.set("execstatus",InspResultConst.EXECSTATUSENUM.completed.name());
        inspResultObj.set("ck_materialid", billObj.get("matintoentity.materialid"));
        inspResultObj.set("ck_unitid", billObj.get("matintoentity.unitfield"));
        inspResultObj.set("ck_baseunitid", billObj.get("matintoentity.baseunit"));
        Long matEnryId = billObj.getLong("matintoentity.id");
        // Modified values win over the stored row. For entry 501 with modifiedInfos {501:
        // {qualiqty: 8}}, ck_qualifqty becomes 8 even if the row says 10, and a key missing from
        // the inner map sets null. A null map, or no entry for this id, falls back to the queried
        // row.
        if(null != modifiedInfos && modifiedInfos.containsKey(matEnryId)) {
            Map<String, Object> modifiedInfo = modifiedInfos.get(matEnryId);
            inspResultObj.set("ck_qualifqty", modifiedInfo.get("qualiqty"));
            inspResultObj.set("ck_qualifbaseqty", modifiedInfo.get("basequaliqty"));
        }else{
            inspResultObj.set("ck_qualifqty", billObj.get("matintoentity.qualiqty"));
            inspResultObj.set("ck_qualifbaseqty", billObj.get("matintoentity.basequaliqty"));
        }
        return inspResultObj;
    }

    private void buildRespecEntry(DynamicObject billObj, DynamicObject inspObj, Long inspectFirstEntryId, DynamicObject inspResultObj, Map<Long, Map<String,Object>> modifiedInfos){
        // Matches the first entryentity row whose ass_billentryid equals the parsed id. If none
        // matches, the result is saved without a split-batch row.
        Optional<DynamicObject> insObjInspectEntryOpt =  inspObj.getDynamicObjectCollection("entryentity").stream().filter(o->o.getLong("ass_billentryid") == inspectFirstEntryId).findFirst();
        if(insObjInspectEntryOpt.isPresent()){
            DynamicObject insObjInspectEntry = insObjInspectEntryOpt.get();
            DynamicObjectCollection resultEntrys = inspResultObj.getDynamicObjectCollection("splitbatchentity");
            DynamicObject entryObj = new DynamicObject(resultEntrys.getDynamicObjectType());
            entryObj.set("m_srcbillid_direct", insObjInspectEntry.get("ass_billid"));
            entryObj.set("m_srcentitynumber_direct", insObjInspectEntry.get("ass_entitynumber"));
            entryObj.set("m_srcbillentryid_direct", insObjInspectEntry.get("ass_billentryid"));
            entryObj.set("m_srcbillentryseq_direct", insObjInspectEntry.get("ass_billentryseq"));
            entryObj.set("m_srcentrynumber_direct", insObjInspectEntry.get("ass_entrynumber"));
            Long matEnryId = billObj.getLong("matintoentity.id");
            // Uses the same override rule as buildRespecResult, extended to the sampling result,
            // so the header and the split-batch row draw their quantities from the same source.
            if(null != modifiedInfos && modifiedInfos.containsKey(matEnryId)) {
                Map<String, Object> modifiedInfo = modifiedInfos.get(matEnryId);
                entryObj.set("m_qualifqty", modifiedInfo.get("qualiqty"));
                entryObj.set("m_qualifybaseqty", modifiedInfo.get("basequaliqty"));
                entryObj.set("m_samplingresult", modifiedInfo.get("samplingresult"));
            }else{
                entryObj.set("m_qualifqty", billObj.get("matintoentity.qualiqty"));
                entryObj.set("m_qualifybaseqty", billObj.get("matintoentity.basequaliqty"));
                entryObj.set("m_samplingresult", billObj.get("matintoentity.samplingresult"));
            }
            // Upstream source fields come from the inspection object header rather than from the
            // matched entry.
            entryObj.set("m_srcentitynumber", inspObj.get("srcentitynumber"));
            entryObj.set("m_srcbillno", inspObj.get("srcbillno"));
            entryObj.set("m_srcbillid", inspObj.get("srcbillid"));
            entryObj.set("m_srcbillentryid", inspObj.get("srcentryid"));
            entryObj.set("m_srcbillentryseq", inspObj.get("srcentryseq"));
            entryObj.set("m_srcsystem", inspObj.get("scsystem"));
            entryObj.set("m_submitunit", inspObj.get("srcunitid"));
            resultEntrys.add(entryObj);
        }
    }
}
