/*
 * For joint inspection, sets a row's inspection standard from the first entryentity row of the
 * match and rebuilds the row's inspsubentity project rows from that standard. It copies joint
 * department and inspector from the match by stdentryid. These overrides never call the base
 * methods, so department, user and extension plugins are not handled here, and drawNow is ignored.
 * The form path then recomputes sample quantities and redraws the subentries. The operation path
 * recomputes each project's sample row from material quantity, unit and the bill's sampling-number
 * rule.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillSampleHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCkvalHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCommonHelper;
import kd.qmc.qcbd.common.model.InspectProjModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.util.ControlUtil;

public class InspectProVoluationJoinInspect extends InspectProVoluationBase{
    @Override
    public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                  DynamicObject boPrasInit,Integer rowIndex){
        IFormView formView = args.getView();
        IDataModel model = formView.getModel();
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        String inspectStdKey = keyModel.getInspectStdKey();
        if (Objects.nonNull(boPrasInit)){
            DynamicObject firstRow = boPrasInit.getDynamicObjectCollection("entryentity").get(0);
            DynamicObject inspectstdPro = firstRow.getDynamicObject("inspectstd");

            // The standard is written through setValueWithoutPropchange rather than
            // model.setValue, and the subentries are rebuilt directly below.
            ControlUtil.setValueWithoutPropchange(model, formView, "inspectionstd", inspectstdPro, rowIndex);

            //联动改变子分录 重新抽样
            this.matchJoinProj(model.getEntryRowEntity("matintoentity", rowIndex),firstRow);
            // This runs after the project rows are rebuilt on the row entity and before sample
            // quantities are recomputed and inspsubentity is redrawn.
            formView.getModel().updateCache();
            InspectCommonHelper.updateSampAndProjSampQtyCommon(rowIndex, model, formView, BigDecimal.ZERO,false);
            formView.updateView("inspsubentity");
        }
        else{
            int entryRowCount = model.getEntryRowCount("matintoentity");
            // Without a match, only the standard is cleared; the existing project subentries are
            // left as they are.
            if (entryRowCount > 0) {
                model.setValue(inspectStdKey, null,rowIndex);
            }
        }
    }
    @Override
    public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache pluginCache,
                                     DynamicObject boPrasInit,Integer rowIndex){
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        DynamicObjectCollection billEntrys = billData.getDynamicObjectCollection(keyModel.getEntryKey());
        DynamicObject entryEntity = billEntrys.get(rowIndex);
        if (Objects.nonNull(boPrasInit)){

            DynamicObject firstRow = boPrasInit.getDynamicObjectCollection("entryentity").get(0);
            //设置检验标准
            DynamicObject inspectStd = firstRow.getDynamicObject("inspectstd");

            // The standard is overwritten unconditionally on every match, since joint inspection
            // ignores drawNow.
            entryEntity.set("inspectionstd", inspectStd);
            this.matchJoinProj(entryEntity,firstRow);

            //刷新子分录的抽样数量字段
            BigDecimal materialqty = entryEntity.getBigDecimal("materialqty");
            DynamicObject unit = entryEntity.getDynamicObject("unit");
            String sampNumRule = InspectCommonHelper.getSampNumRule(billData);
            for (DynamicObject projEntity : entryEntity.getDynamicObjectCollection("inspsubentity")) {
                // Each project's sample calculation combines its own projsamp with the row's
                // materialqty and unit and the rule read once before the loop.
                CkSampleCaleModel ckSampleCaleModel = new CkSampleCaleModel(projEntity.getDynamicObject("projsamp"),materialqty,unit, sampNumRule);
                InspectBillSampleHelper.setCKProjectSampleRow(entryEntity, projEntity, InspectBillHelper.getSampleInfo(ckSampleCaleModel));
            }
        }
        else{
            // The project subentries are kept here as well; only the standard is removed.
            entryEntity.set("inspectionstd", null);
        }
    }
    private void matchJoinProj(DynamicObject billEntryEntity,
                               DynamicObject matchBillEntry){
        // Keyed by stdentryid; of two subproject rows with the same id the first is kept.
        Map<Object, DynamicObject> prasProjSubEntryMap = matchBillEntry.getDynamicObjectCollection("subprojentry").stream()
          .collect(Collectors.toMap(o -> o.get("stdentryid"), o -> o, (first, second) -> first));
        // All existing project rows are dropped, so values entered on them before, such as a joint
        // department, are lost.
        DynamicObjectCollection projEntrys = billEntryEntity.getDynamicObjectCollection("inspsubentity");
        projEntrys.clear();
        InspectProjModel projModel = new InspectProjModel(true);

        //按检验标准重建项目子分录
        InspectStdHelper.setProjEntryByStd(matchBillEntry.getDynamicObject("inspectstd"), projEntrys, projModel, true);
        //填充数据
        for (DynamicObject projEntryRow : projEntrys) {
            // A rebuilt row whose stdentryid is missing from the match keeps the joint fields that
            // setProjEntryByStd left on it.
            DynamicObject  pras2SubEntry= prasProjSubEntryMap.get(projEntryRow.get("stdentryid"));
            if(Objects.nonNull(pras2SubEntry)){
                projEntryRow.set("joindept", pras2SubEntry.get("joindept"));
                projEntryRow.set("joininspector", pras2SubEntry.get("joininspector"));
            }
            // Each rebuilt row gets a fresh uquuid, so the identifiers change every time the match
            // is reapplied.
            projEntryRow.set("uquuid", Uuid16.create().toString());
            projEntryRow.set("projckvalstr",InspectCkvalHelper.getCkValStr());
        }
    }
}
