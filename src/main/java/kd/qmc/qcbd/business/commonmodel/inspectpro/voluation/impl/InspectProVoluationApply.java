/*
 * Applies the computed inspection scheme to one material row of an inspection application, after
 * the base class has run. When the bill's join-inspection flag is on, the first scheme entry's
 * inspection standard goes on the row. The row's inspection items are then rebuilt from that
 * standard, taking join department and inspector from scheme items with the same stdentryid. The
 * form variant works through the view's data model and refreshes the item grid; the operation
 * variant edits the bill objects directly.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.business.commonmodel.helper.InspectStdHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.common.enums.InspectApplyEnum;
import kd.qmc.qcbd.common.model.InspectProjModel;
import kd.qmc.qcbd.common.util.ControlUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

/**
 * 检验申请检验方案算定
 */
public class InspectProVoluationApply extends InspectProVoluationBase {

    @Override
    public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex) {
        //算定检验计划
        super.voluationFormDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
        IFormView formView = args.getView();
        IDataModel model = formView.getModel();
        if (Objects.nonNull(inspectPro)) {
            // 取检验方案首行分录及其检验标准
            DynamicObject proEntry = inspectPro.getDynamicObjectCollection("entryentity").get(0);
            DynamicObject inspectStdPro = proEntry.getDynamicObject("inspectstd");
            //参检标识
            if (DynamicObjDataUtil.getDataModelBooleanData(model, "joininspectflag")) {
                DynamicObject entry = model.getEntryRowEntity("materialentry", rowIndex);
                matchJoinProj(args, formView, rowIndex, entry, proEntry, inspectStdPro);
            }
        } else {
            int rowCount = model.getEntryRowCount("materialentry");
            boolean isDrawNow = args.getDrawNow();
            //方案为空且非立即抽取时清空检验标准
            if (rowCount > 0 && !isDrawNow) {
                model.setValue("inspectstd", null, rowIndex);
            }
        }
    }

    @Override
    public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex) {
        //算定检验计划
        super.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
        InspproVoluationKeyModel voluationKeyModel = args.getVoluationKeyModel();
        DynamicObject billData = args.getBillData();
        // rowIndex must be a valid index into the entry collection named by the key model's entry
        // key.
        DynamicObject entry = billData.getDynamicObjectCollection(voluationKeyModel.getEntryKey()).get(rowIndex);
        Boolean drawNow = args.getDrawNow();
        if (Objects.nonNull(inspectPro)) {
            DynamicObject proEntry = inspectPro.getDynamicObjectCollection("entryentity").get(0);
            //挂载检验项目
            if (billData.getBoolean("joininspectflag")) {
                DynamicObject inspectstdPro = proEntry.getDynamicObject("inspectstd");
                // Example: with drawNow true, a row that already has a standard keeps both the
                // standard and its items. With drawNow false, the scheme's standard always
                // overwrites them.
                if (!drawNow || Objects.isNull(entry.get("inspectstd"))) {
                    entry.set("inspectstd", inspectstdPro);
                    inspItemMatch(entry, proEntry, inspectstdPro);
                }
            } else {
                //检验标准变成空，同时检验项目清空
                entry.set("inspectstd", null);
                entry.getDynamicObjectCollection("subprojentry").clear();
            }
        } else {
            if (!drawNow) {
                entry.set("inspectstd", null);
                entry.getDynamicObjectCollection("subprojentry").clear();
            }
        }

    }

    private void matchJoinProj(InspectDealArgs args, IFormView formView, int rowIndex, DynamicObject entry, DynamicObject proEntry, DynamicObject inspectstdPro) {
        IDataModel model = formView.getModel();
        if (!args.getDrawNow() || Objects.isNull(entry.get("inspectstd"))) {
            ControlUtil.setValueWithoutPropchange(model, formView, "inspectstd", inspectstdPro, rowIndex);
            inspItemMatch(entry, proEntry, inspectstdPro);
            // inspItemMatch edits the row's DynamicObject rather than the model. The entry cache
            // and the subprojentry control are refreshed so the new items show.
            model.updateEntryCache(entry.getDynamicObjectCollection("subprojentry"));
            formView.updateView("subprojentry");
        }
    }

    /**
     * 设置检验项目
     * 1）先通过检验标准设置检验项目
     * 2）再取检验方案中对应检验项目的检验部门、检验员
     */
    private static void inspItemMatch(DynamicObject entry, DynamicObject proEntry, DynamicObject inspectstdPro) {
        //获取标准检验项目分录数据
        InspectProjModel model = new InspectProjModel(false);
        model.setUnitField("unitid");
        DynamicObjectCollection targetProjEntrys = entry.getDynamicObjectCollection("subprojentry");
        // Clearing first means items from a previously applied standard never survive the refill
        // from inspectstdPro.
        targetProjEntrys.clear();
        InspectStdHelper.setProjEntryByStd(inspectstdPro, targetProjEntrys, model, false);
        //按标准分录id归集方案中的检验项目
        Map<Object, DynamicObject> proEntrySubMap = proEntry.getDynamicObjectCollection("subprojentry").stream()
                .collect(Collectors.toMap(o -> o.get("stdentryid"), o -> o, (first, second) -> first));
        //遍历检验项目
        DynamicObjectCollection projEntrys = entry.getDynamicObjectCollection("subprojentry");
        // Scheme items are keyed by stdentryid, and the first one wins on duplicates. Rows with no
        // matching scheme item keep their department and inspector as they were after filling from
        // the standard.
        for (DynamicObject projEntry : projEntrys) {
            DynamicObject proProjEntry = proEntrySubMap.get(projEntry.get("stdentryid"));
            //如果检验方案中配置了检验部门、检验员，则取出来，匹配到对应的检验项目上
            if (Objects.nonNull(proProjEntry)) {
                projEntry.set("joindept", proProjEntry.get("joindept"));
                projEntry.set("joininspector", proProjEntry.get("joininspector"));
            }
            //参检的检验项目设置参检状态
            if (projEntry.getBoolean("isjoininspect")) {
                // Only items flagged isjoininspect get the name of
                // InspectApplyEnum.JOININSPECTSTATUS_ENUM.P; other items keep their current
                // status.
                projEntry.set("joininspectstatus", InspectApplyEnum.JOININSPECTSTATUS_ENUM.P.name());
            }
        }
    }

}
