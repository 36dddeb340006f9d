/*
 * Runs inspection-scheme matching for one bill without a form view. matchBillPro fills the
 * argument object with the bill, the rows to process, drawing turned off and the operate scene. A
 * per-type method then sets the valuation factory and the field keys for that bill's entry,
 * inspector, standard and related fields. Only a recognized type string goes on to
 * InspectProMatchHelper.inspectProDeal with a new global cache; any other type string does
 * nothing.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationApply;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationBadDeal;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationInspect;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.impl.InspectProVoluationJoinInspect;

/**
 * 按单据类型匹配检验方案
 */
public class InspectProMatchServiceHelper {
    /**
     * 检验方案匹配
     *
     * @param type
     * @param billObj
     * @param rowIndexSet
     */
    public static void matchBillPro(String type, DynamicObject billObj, Set<Integer> rowIndexSet) {
        // A new InspectProGlobalCache is created on every call, so each matching call passes its
        // own instance to inspectProDeal.
        InspectProGlobalCache inspectProGlobalCache = new InspectProGlobalCache();
        InspectDealArgs args = new InspectDealArgs();
        args.setRowIndexSet(rowIndexSet);
        args.setDrawNow(Boolean.FALSE);
        args.setBillData(billObj);
        args.setVolustionScene(InspectDealArgs.VOLUSTIONSCENE.OPERATE);
        Boolean isMatch = Boolean.TRUE;
        // A string switch on a null type throws NullPointerException before any matching starts.
        switch (type) {
            case "inspect":
                matchInspectBill(args);
                break;
            case "apply":
                matchInspectApplyBill(args);
                break;
            case "joininsp":
                matchJoinInspBill(args);
                break;
            case "baddeal":
                matchBadBill(args);
                break;
            // Unknown types set isMatch to false, which skips processing entirely.
            default:
                isMatch = Boolean.FALSE;
                break;
        }
        if (isMatch) {
            InspectProMatchHelper.inspectProDeal(args, inspectProGlobalCache);
        }
    }

    /**
     * Apply bills use materialentry as the entry and are the only type here that also sets an
     * inspection-organization key.
     */
    private static void matchInspectApplyBill(InspectDealArgs args) {
        args.setFactory(new InspectProVoluationApply());
        // 设置字段key
        InspproVoluationKeyModel voluationKeyModel = args.getVoluationKeyModel();
        voluationKeyModel.setEntryKey("materialentry");
        voluationKeyModel.setInspectOrgKey("inspecorg");
        voluationKeyModel.setInspectDeptKey("inspedeptid");
        voluationKeyModel.setInspectUserKey("inspectorid");
        voluationKeyModel.setInspectStdKey("inspectstd");
    }
    /**
     * Inspect bills also set the sampling-scheme and wsrule keys, but set no organization key.
     */
    private static void matchInspectBill(InspectDealArgs args) {
        args.setFactory(new InspectProVoluationInspect());
        // 设置字段key
        InspproVoluationKeyModel voluationKeyModel = args.getVoluationKeyModel();
        voluationKeyModel.setEntryKey("matintoentity");
        voluationKeyModel.setInspectDeptKey("insdepartment");
        voluationKeyModel.setInspectUserKey("subinspector");
        voluationKeyModel.setInspectStdKey("inspectionstd");
        voluationKeyModel.setInspectSampKey("sampscheme");
        voluationKeyModel.setInspectWsKey("wsrule");
    }

    /**
     * Join-inspection bills set only the entry and standard keys.
     */
    private static void matchJoinInspBill(InspectDealArgs args) {
        args.setFactory(new InspectProVoluationJoinInspect());
        // 设置字段key
        InspproVoluationKeyModel voluationKeyModel = args.getVoluationKeyModel();
        voluationKeyModel.setEntryKey("matintoentity");
        voluationKeyModel.setInspectStdKey("inspectionstd");
    }

    private static void matchBadBill(InspectDealArgs args) {
        args.setFactory(new InspectProVoluationBadDeal());
        // 设置字段key
        InspproVoluationKeyModel voluationKeyModel = args.getVoluationKeyModel();
        voluationKeyModel.setEntryKey("materialentry");
        voluationKeyModel.setInspectDeptKey("inspedepartment");
        voluationKeyModel.setInspectUserKey("inspector");
        // The row set is cleared and replaced by row 0 alone, so only the first entry row of a
        // disposition bill is matched, whatever rows were passed in.
        args.getRowIndexSet().clear();
        args.getRowIndexSet().add(0);
    }
}
