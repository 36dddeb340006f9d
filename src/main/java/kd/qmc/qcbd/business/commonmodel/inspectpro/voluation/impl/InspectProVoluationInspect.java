/*
 * Adds inspection-specific fields on top of the base department and user filling: the matched
 * record itself, inspection standard, sampling scheme, and wide-strict rule and stage. Both paths
 * run the base step first and then read the first entryentity row of the match. If any entry row
 * came from qcp_inspecapplypbill or an entity inheriting from it, the standard is copied only for
 * non-joint inspection. Otherwise it follows the usual drawNow rule. A wide-strict rule makes
 * WideStrictRecUtil supply the current stage and possibly a sampling plan; without one, the
 * sampling scheme comes from the match and the stage is cleared.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.MainEntityTypeUtil;
import kd.qmc.qcbd.common.util.WideStrictRecUtil;

public class InspectProVoluationInspect extends InspectProVoluationBase{
    @Override
    public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                  DynamicObject boPrasInit,Integer rowIndex){
        IFormView formView = args.getView();
        IDataModel model = formView.getModel();
        // The base step, including its plugin call, runs first, so plugins see the bill before the
        // standard, sampling and rule fields below are written.
        super.voluationFormDeal(args,pluginCache,boPrasInit,rowIndex);
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        DynamicObjectCollection billEntrys = billData.getDynamicObjectCollection(keyModel.getEntryKey());
        String inspectStdKey = keyModel.getInspectStdKey();
        boolean drawNow = args.getDrawNow();
        if (Objects.nonNull(boPrasInit)){
            DynamicObject firstRow = boPrasInit.getDynamicObjectCollection("entryentity").get(0);
            DynamicObject inspectstdPro = firstRow.getDynamicObject("inspectstd");
            DynamicObject samplePro = firstRow.getDynamicObject("samplepro");
            DynamicObject wsrulePro = firstRow.getDynamicObject("wstrspro");
            // The matched record is stored on the row on every match, regardless of drawNow.
            model.setValue("inspectpro", boPrasInit, rowIndex);
            //由预检申请单生成时，仅非联合检验才带出检验标准
            List<String> srcBillEntityNumberLst = MainEntityTypeUtil.getInheritChildNumberLst(new String[]{"qcp_inspecapplypbill"});
            // The check scans every entry row, not only rowIndex. Example: with two rows where
            // only row 0 came from a pre-inspection application, row 1 is also governed by the
            // joint-inspection flag.
            if (billEntrys.stream().anyMatch(row->srcBillEntityNumberLst.contains(row.getString("srcbillentity")))) {
                Boolean joininspectflag = DynamicObjDataUtil.getDataModelBooleanData(model,"joininspectflag");
                if(!joininspectflag && (!drawNow || Objects.isNull(model.getValue(inspectStdKey,rowIndex)))) {
                    model.setValue(inspectStdKey, inspectstdPro, rowIndex);
                }
            } else {
                if ((!drawNow || Objects.isNull(model.getValue(inspectStdKey, rowIndex)))) {
                    model.setValue(inspectStdKey, inspectstdPro, rowIndex);
                }
            }
            // The last argument is true when drawNow is false or the row's sampling field is
            // empty; it decides whether a sampling scheme may be written.
            this.matchWsruleAndMatSamp(model,rowIndex,samplePro,wsrulePro
                    ,!drawNow || Objects.isNull(model.getValue(keyModel.getInspectSampKey(),rowIndex)));
        }
        else {
            int entryRowCount = model.getEntryRowCount("matintoentity");
            // The clearing counts rows of matintoentity and runs only when drawNow is false, so
            // drawn rows keep their standard, sampling, rule and stage.
            if (entryRowCount > 0 && !drawNow) {
                model.setValue(inspectStdKey, null,rowIndex);
                model.setValue(keyModel.getInspectSampKey(), null,rowIndex);
                model.setValue(keyModel.getInspectWsKey(), null,rowIndex);
                model.setValue("wsstage", null,rowIndex);
            }
        }
    }
    @Override
    public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                     DynamicObject boPrasInit,Integer rowIndex){
        super.voluationOperateDeal(args,pluginCache,boPrasInit,rowIndex);
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        DynamicObjectCollection billEntrys = billData.getDynamicObjectCollection(keyModel.getEntryKey());
        DynamicObject entryEntity = billEntrys.get(rowIndex);
        Boolean drawNow = args.getDrawNow();
        if (Objects.nonNull(boPrasInit)){
            // Unlike the form path, the record is written straight onto the row object, with no
            // model events.
            entryEntity.set("inspectpro", boPrasInit);
            DynamicObject firstRow = boPrasInit.getDynamicObjectCollection("entryentity").get(0);
            DynamicObject wsrulePro = firstRow.getDynamicObject("wstrspro");
            // firstRow is passed as the source of the fallback sampling scheme, under the
            // parameter named boPrasInit.
            this.dealWsRuleAndSamp(billData,entryEntity,firstRow,wsrulePro,drawNow);
            DynamicObject inspectStd = firstRow.getDynamicObject("inspectstd");
            //由预检申请单生成时，仅非联合检验才带出检验标准
            List<String> srcBillEntityNumberLst = MainEntityTypeUtil.getInheritChildNumberLst(new String[]{"qcp_inspecapplypbill"});
            if (billEntrys.stream().anyMatch(row->srcBillEntityNumberLst.contains(row.getString("srcbillentity")))) {
                // Here the joint flag is read directly from the header data, whereas the form path
                // reads it through the data model.
                if(!billData.getBoolean("joininspectflag")
                        && (!drawNow || Objects.isNull(entryEntity.get("inspectionstd")))) {
                    entryEntity.set("inspectionstd", inspectStd);
                }
            } else {
                if ((!drawNow || Objects.isNull(entryEntity.get("inspectionstd")))) {
                    entryEntity.set("inspectionstd", inspectStd);
                }
            }
        }
        else {
            // With no match and drawNow true, all four fields are kept as they are.
            if(!drawNow){
                entryEntity.set("inspectionstd", null);
                entryEntity.set("sampscheme",null);
                entryEntity.set("wsrule",null);
                entryEntity.set("wsstage",null);
            }
        }
    }
    /**
     * When a rule is present, its sampling plan fills the scheme only if the row has none,
     * whatever drawNow is. Without a rule, the match's samplepro is used under the drawNow rule.
     */
    private void dealWsRuleAndSamp( DynamicObject billObj,DynamicObject entry,
                                    DynamicObject boPrasInit,DynamicObject wsrule,boolean drawNow){
        if(Objects.nonNull(wsrule)){
            // The rule is written before getWsInfoByMat so that the lookup reads the new rule from
            // the entry.
            entry.set("wsrule",wsrule);
            Map<String, Object> wsinfo = WideStrictRecUtil.getWsInfoByMat(billObj, entry);
            if (wsinfo.containsKey("currentstage")) {
                // If the lookup returns no current stage, the row keeps its previous stage.
                entry.set("wsstage", wsinfo.get("currentstage"));
            }
            if (wsinfo.containsKey("sapplan") && Objects.isNull(entry.getDynamicObject("sampscheme"))) {
                entry.set("sampscheme", wsinfo.get("sapplan"));
            }
        }else {
            if (!drawNow || Objects.isNull(entry.getDynamicObject("sampscheme"))) {
                entry.set("sampscheme", boPrasInit.getDynamicObject("samplepro"));
            }
            entry.set("wsstage", null);
        }
    }
    /**
     * Form-side counterpart of dealWsRuleAndSamp. Here the sampling plan or samplepro is applied
     * whenever the flag is true, even if a scheme is already set.
     */
    private void matchWsruleAndMatSamp(IDataModel model,
                                       int rowIndex,
                                       DynamicObject samplepro,
                                       DynamicObject wsrulePro,
                                       boolean isDrawNowAndSampNull){
        DynamicObject matentry = model.getEntryRowEntity("matintoentity", rowIndex);
        if (Objects.nonNull(wsrulePro)) {
            model.setValue("wsrule", wsrulePro, rowIndex);
            // The rule is also set on the row object handed to getWsInfoByMat, so the lookup reads
            // the new rule alongside the model value.
            matentry.set("wsrule", wsrulePro);
            Map<String, Object> wsinfo = WideStrictRecUtil.getWsInfoByMat(model.getDataEntity(true), matentry);
            if (wsinfo.containsKey("currentstage")) {
                model.setValue("wsstage", wsinfo.get("currentstage"), rowIndex);
            }
            if (wsinfo.containsKey("sapplan") && isDrawNowAndSampNull) {
                model.setValue("sampscheme", wsinfo.get("sapplan"), rowIndex);
            }
        }else {
            if (isDrawNowAndSampNull) {
                model.setValue("sampscheme", samplepro, rowIndex);
            }
            // Without a rule, the stage is always cleared, regardless of drawNow.
            model.setValue("wsstage", null, rowIndex);
        }
    }
}
