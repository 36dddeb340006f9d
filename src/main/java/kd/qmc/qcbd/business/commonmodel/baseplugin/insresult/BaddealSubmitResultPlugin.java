/*
 * Turns the entries of a defective-goods handling bill into inspection result bills, linking each
 * result back to the inspection object entry it came from. beginOperationTransaction reads the
 * triggering bill ids, entity and app from operateMeta. It loads the inspection objects and the
 * bill's materialentry rows, then passes both to dealSubmit. dealSubmit filters the entries,
 * builds each result with buildRespecResult and its split-batch row with buildRespecEntry, saves
 * all results in one call, and then passes the entry ids to updateBillObjResultStatus. The
 * inspection objects are changed in memory along the way and saved last, in the finally block,
 * whether generation succeeded or not.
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
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.business.commonmodel.plugin.args.BeginInspResOperationTransactionArgs;
import kd.qmc.qcbd.common.constant.InspResultConst;
import kd.qmc.qcbd.common.util.OperationPrompt;

/**
 * @description 生成不良品处理检验结果
 */
public class BaddealSubmitResultPlugin extends SubmitResultBasePlugin{

    /**
     * Expects operateMeta to hold trigger_billids as a list of numeric strings, plus
     * trigger_entitynumber and trigger_appid. The inspection objects and bill rows are loaded
     * before the try so that both the catch and the finally blocks can use them.
     */
    @Override
    public void beginOperationTransaction(BeginInspResOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        List<String> billIds = (List<String>)  this.operateMeta.get("trigger_billids");
        String srcMetaKey = (String) this.operateMeta.get("trigger_entitynumber");
        String srcAppId = (String) this.operateMeta.get("trigger_appid");
        DynamicObject[] inspecObjs = getInspecObjs(srcAppId, srcMetaKey, billIds);
        DynamicObjectCollection billObjs = getOpBillObjs(srcMetaKey, billIds);
        try{
            dealSubmit(srcAppId, srcMetaKey, operationKey, inspecObjs, billObjs);
        }
        catch (Exception exception){
            // Any failure in dealSubmit, such as a missing code rule, a bad key suffix or a failed
            // save, goes through dealException with the same objects and the materialentry key. It
            // is then rethrown as a KDBizException carrying the full stack trace text.
            dealException(inspecObjs, billObjs, srcMetaKey, "materialentry");
            throw new KDBizException(String.format(ResManager.loadKDString("生成检验结果发生异常，报错信息：%s", "BaddealSubmitResultPlugin_0", "qmc-qcbd-business-commonmodel", new Object[0]), ExceptionUtils.getExceptionStackTraceMessage(exception)));
        }
        finally {
            // Runs on both paths, so the inspection objects are saved with whatever
            // ass_inspresbillid links dealSubmit had already written before any failure.
            SaveServiceHelper.save(inspecObjs);
        }
    }

    /**
     * Each processed entry's id goes into one of two lists: entries that got a result, or skipped
     * entries. The lists are only used after the save succeeds.
     */
    private void dealSubmit(String srcAppId, String srcMetaKey, String operationKey, DynamicObject[] inspecObjs, DynamicObjectCollection billObjs){
        List<Object> resultBillObjIds = new ArrayList<>(16);
        List<Object> noResultBillObjIds = new ArrayList<>(16);
        String resultEntity = InspResultConst.getInspresultAppMap().get(srcAppId);
        List<DynamicObject> inspResultObjList = new ArrayList<>();
        // An empty result object is built only to ask whether the result entity has a code rule.
        // If it has none, the whole operation fails before any result is built.
        DynamicObject resultDyo = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        if(Objects.isNull(CodeRuleServiceHelper.getCodeRule(resultEntity, resultDyo, null))){
            throw new KDBizException(ResManager.loadKDString("请设置编码规则。", "BaddealSubmitResultPlugin_1", "qmc-qcbd-business-commonmodel", new Object[0]));
        }
        for(DynamicObject inspObj : inspecObjs){
            // The map is keyed by bill entry id, and each inspection object entry finds its bill
            // row through ass_billentryid.
            Map<Long, DynamicObject> billObjIdsMap = getOpBillObjListByInspObj(billObjs, inspObj, "materialentry");
            List<DynamicObject> inspObjEntrys = getInsObjEntry(inspObj, billObjIdsMap);
            for(DynamicObject inspObjEntry : inspObjEntrys){
                DynamicObject billObj = billObjIdsMap.get(inspObjEntry.getLong("ass_billentryid"));
                Object billObjId = billObj.get("materialentry.id");
                //处理方式含T时不生成检验结果
                if(billObj.getString("materialentry.handmethed").indexOf('T') != -1){
                    noResultBillObjIds.add(billObjId);
                    continue;
                }
                String inspFirstEntryKey = inspObjEntry.getString("ass_inspfirstentrykey");
                // An entry without a first-inspection key has nothing for buildRespecEntry to
                // match, so it is skipped in the same way as the T case.
                if(StringUtils.isBlank(inspFirstEntryKey)){
                    noResultBillObjIds.add(billObjId);
                    continue;
                }
                DynamicObject inspResultObj = buildRespecResult(srcAppId, resultEntity, operationKey, inspObj, inspObjEntry, billObj);
                // The first-inspection entry id is the text after the last underscore, so key
                // x_1001 gives 1001. A key with no underscore is parsed whole, and a non-numeric
                // suffix throws NumberFormatException into the catch of beginOperationTransaction.
                buildRespecEntry(billObj, inspObj, Long.valueOf(inspFirstEntryKey.substring(inspFirstEntryKey.lastIndexOf("_") + 1)), inspResultObj);
                inspResultObjList.add(inspResultObj);
                resultBillObjIds.add(billObjId);
                // The id was generated in buildRespecResult, so the link can be written before the
                // result exists in the database.
                inspObjEntry.set("ass_inspresbillid", Long.valueOf(inspResultObj.getLong("id")));
            }
        }
        // All results go through one saveOperate call, even when the list is empty. Any failure
        // throws before any bill status is touched.
        OperationResult saveResult = SaveServiceHelper.saveOperate(resultEntity, inspResultObjList.toArray(new DynamicObject[0]), OperateOption.create());
        if(!saveResult.isSuccess()){
            throw new KDBizException(String.format(ResManager.loadKDString("保存检验结果失败：%s", "BaddealSubmitResultPlugin_2", "qmc-qcbd-business-commonmodel", new Object[0]), OperationPrompt.getOutErrMsgLog(saveResult)));
        }
        if(!CollectionUtils.isEmpty(resultBillObjIds)){
            // Entries that got a result are marked completed, while skipped entries get a single
            // space as their status value.
            updateBillObjResultStatus(resultBillObjIds, InspResultConst.EXECSTATUSENUM.completed.name(), srcMetaKey, "materialentry");
        }
        if(!CollectionUtils.isEmpty(noResultBillObjIds)){
            updateBillObjResultStatus(noResultBillObjIds, " ", srcMetaKey, "materialentry");
        }
    }

    private DynamicObjectCollection getOpBillObjs(String srcMetaKey, List<String> billIds){
        String selectFields = "id,biztype,transactype,billno,materialentry.id,materialentry.seq,materialentry.materielid,"
                + "materialentry.unit,materialentry.baseunit,materialentry.unqualiqty,materialentry.baseqty,"
                + "materialentry.handmethed,materialentry.newhandmode";
        // The string ids are parsed to longs, and a non-numeric id throws before the try block.
        // Because the query selects entry fields, it yields one row per bill entry, which is why
        // rows are later matched by materialentry.id.
        Set<Long> ids = billIds.stream().map(Long::parseLong).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", ids);
        return QueryServiceHelper.query(srcMetaKey, selectFields, qFilter.toArray());
    }

    private DynamicObject buildRespecResult(String srcAppId, String resultEntity, String operationKey, DynamicObject inspecObj, DynamicObject inspObjentry, DynamicObject billObj){
        DynamicObject inspResultObj = new DynamicObject(MetadataServiceHelper.getDataEntityType(resultEntity));
        // The id is taken from the ORM up front instead of at save time, so that dealSubmit can
        // store it on the inspection object entry at once.
        long id = ORM.create().genLongId(resultEntity);
        inspResultObj.set("id", id);
        inspResultObj.set("billstatus", "B");
        // The bill type is chosen by the source app id.
        inspResultObj.set("billtype", InspResultConst.getBilltypeMap().get(srcAppId));
        inspResultObj.set("ass_transactype", billObj.get("transactype"));
        inspResultObj.set("ass_biztype", billObj.get("biztype"));
        inspResultObj.set("ass_billno", billObj.get("billno"));
        inspResultObj.set("ass_entitynumber", inspObjentry.get("ass_entitynumber"));
        inspResultObj.set("ass_billid", billObj.get("id"));
        inspResultObj.set("ass_billentryid", billObj.get("materialentry.id"));
        inspResultObj.set("ass_billentryseq", billObj.get("materialentry.seq"));
        inspResultObj.set("insobjid", Long.valueOf(inspecObj.getLong("id")));
        inspResultObj.set("insobjentryid", Long.valueOf(inspObjentry.getLong("id")));
        inspResultObj.set("execstatus", InspResultConst.EXECSTATUSENUM.completed.name());
        inspResultObj.set("ck_materialid", billObj.get("materialentry.materielid"));
        inspResultObj.set("ck_unitid", billObj.get("materialentry.unit"));
        inspResultObj.set("ck_baseunitid", billObj.get("materialentry.baseunit"));
        inspResultObj.set("ck_unqualifqty", billObj.get("materialentry.unqualiqty"));
        inspResultObj.set("ck_unqualifbaseqty", billObj.get("materialentry.baseqty"));
        String handMethod = billObj.getString("materialentry.handmethed");
        // The app id is prefixed to the handling method, so app id X and method A give XA. An
        // empty method leaves ck_handmethed unset.
        if(StringUtils.isNotEmpty(handMethod)){
            inspResultObj.set("ck_handmethed", srcAppId.concat(handMethod));
        }
        inspResultObj.set("ck_newhandmode", billObj.get("materialentry.newhandmode"));
        return inspResultObj;
    }

    private void buildRespecEntry(DynamicObject billObj, DynamicObject inspObj, Long inspectFirstId, DynamicObject inspResultObj){
        // Takes the first entryentity row whose ass_billentryid equals the parsed first-inspection
        // id. If no row matches, no split-batch row is added, but dealSubmit still saves the
        // result.
        Optional<DynamicObject> insObjInspectEntryOpt =  inspObj.getDynamicObjectCollection("entryentity").stream().filter(o->o.getLong("ass_billentryid") == inspectFirstId).findFirst();
        if(insObjInspectEntryOpt.isPresent()){
            DynamicObject insObjInspectEntry = insObjInspectEntryOpt.get();
            DynamicObjectCollection resultEntrys = inspResultObj.getDynamicObjectCollection("splitbatchentity");
            DynamicObject entryObj = new DynamicObject(resultEntrys.getDynamicObjectType());
            // Direct-source fields come from the matched entry, quantities come from the bill row,
            // and upstream source fields come from the inspection object header.
            entryObj.set("m_srcbillid_direct", insObjInspectEntry.get("ass_billid"));
            entryObj.set("m_srcentitynumber_direct", insObjInspectEntry.get("ass_entitynumber"));
            entryObj.set("m_srcbillentryid_direct", insObjInspectEntry.get("ass_billentryid"));
            entryObj.set("m_srcbillentryseq_direct", insObjInspectEntry.get("ass_billentryseq"));
            entryObj.set("m_srcentrynumber_direct", insObjInspectEntry.get("ass_entrynumber"));
            entryObj.set("m_unqualifqty", billObj.get("materialentry.unqualiqty"));
            entryObj.set("m_unqualifbaseqty", billObj.get("materialentry.baseqty"));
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
