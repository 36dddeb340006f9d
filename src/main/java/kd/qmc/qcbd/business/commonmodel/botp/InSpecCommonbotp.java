/*
 * Conversion plug-in that pushes source bills down into an inspection bill and hooks into four
 * stages of the conversion. Before rows are built, it adds a status "C" filter if any selected row
 * has another status, then drops materials that fail a batch material inspection-info service
 * check. When drawing, it limits candidate source bills to those tied to the target's
 * organization. After source data is read, it fills an empty inspection organization through an
 * organization lookup cached in mOrgToQcOrgMap. After conversion, it links existing
 * join-inspection bills to the new inspection bills.
 */
package kd.qmc.qcbd.business.commonmodel.botp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.qmc.qcbd.business.helper.inspectexecute.JoinInspectHelper;
import kd.qmc.qcbd.common.model.joininspect.JoinInspectEntityModel;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;

public class InSpecCommonbotp extends AbstractConvertPlugIn {

    private static final  String ORG = "org";

    private static final  String INSPECORG = "inspecorg";

    /**
     * Cache from an organization id to the list getAllToOrg returned for it. getQctoOrgid fills it
     * lazily, and it lives as long as the plug-in instance, so source rows sharing an organization
     * cost one service call.
     */
    private  Map<Long, List<Long>> mOrgToQcOrgMap = new HashMap<>(16);


    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        // One row with a status other than "C" is enough: the loop sets the message, expression
        // and QFilter once and then breaks, so several such rows never add the same filter twice.
        // When every row is "C", nothing is added.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            if ("C".equals(listSelectedRow.getBillStatus())) {
                continue;
            }
            e.setCustFilterDesc(ResManager.loadKDString("单据未审核，无法下推。","InSpecCommonbotp_0",
                    "qmc-qcbd-business-commonmodel"));
            e.setCustFilterExpression(" billstatus ='C' ");
            QFilter qFilter = new QFilter("billstatus", "=", "C");
            e.getCustQFilters().add(qFilter);
            break;
        }
        // The material check runs whatever the status outcome, so both custom filters can end up
        // on the same event.
        materialcfgCheck(e);
    }

    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e){
        ConvertOpType opType = this.getOpType();
        // Only the draw path, which picks source bills for an existing target, narrows the source
        // list; other operation types leave the built filter alone.
        if(opType == ConvertOpType.BeforeDraw) {
            afterBuildDrawFilterApplyBill(e);
        }
    }
    private void afterBuildDrawFilterApplyBill(AfterBuildDrawFilterEventArgs e){
        DynamicObject targetDataEntity = e.getTargetDataEntity();
        if(targetDataEntity == null){
            return ;
        }
        DynamicObject orgObj = targetDataEntity.getDynamicObject(ORG);
        DynamicObject biztypeObj = targetDataEntity.getDynamicObject("biztype");
        // A target without a business type gets no plug-in filter at all, even when its
        // organization is set.
        if(biztypeObj == null){
            return;
        }
        if(orgObj!=null){
            // The target's org field is used as the inspection organization that source bills must
            // match.
            Long inspectOrgPk = orgObj.getLong("id");
            // 源单的检验组织与目标单的检验组织相同
            QFilter qfilterByInspectOrg = new QFilter(INSPECORG, "=",inspectOrgPk);
            // 能使用该检验组织的申请组织
            List<Long> applyOrgs = PlatformOrgUnitServiceHelper.getFromOrgs("06",inspectOrgPk,"",true);
            // 源单没有检验组织时，按创建组织匹配，创建组织对应的检验组织须是当前检验组织
            QFilter qfilterByApplyOrg = new QFilter(INSPECORG, "=",0L);
            // Keeps only applying organizations whose first mapped organization is this one. For
            // example, inspection org 5 with applyOrgs [10, 11], where 10 maps first to 5 and 11
            // maps first to 7, keeps {10} and gives inspecorg = 5 OR (inspecorg = 0 AND org in
            // {10}).
            Set<Long> applyOrgIdSet = new HashSet<>(16);
            for(Long applyOrgId:applyOrgs){
                List<Long> inspOrgIds = PlatformOrgUnitServiceHelper.getAllToOrg("","06",applyOrgId,true);
                if(CollectionUtils.isNotEmpty(inspOrgIds) && inspOrgIds.get(0).equals(inspectOrgPk)){
                    applyOrgIdSet.add(applyOrgId);
                }
            }
            qfilterByApplyOrg.and(ORG, "in", applyOrgIdSet);
            QFilter qfilterComb = qfilterByInspectOrg;
            // When no organization can apply to this one, the zero-inspection-org branch is left
            // out and only exact inspecorg matches remain.
            if(applyOrgs.size()>0){
                qfilterComb = qfilterComb.or(qfilterByApplyOrg);
            }
            e.setPlugFilter(qfilterComb);
        }
    }

    /**
     * 设置默认检验组织
     */
    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        // Inspection org and org are read through the field properties the event supplies, so they
        // are only valid for the source rows of this event.
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        List<DynamicObject> sourceRows = e.getSourceRows();
        IDataEntityProperty inspectOrgProp = fldProperties.get(INSPECORG);
        IDataEntityProperty orgProp = fldProperties.get(ORG);
        long curOrgid = RequestContext.get().getOrgId();
        for (DynamicObject srcRow : sourceRows) {
            long orgid = srcRow.getLong(inspectOrgProp);
            // Fallback order: the row's own inspection org, then the org mapped from its creating
            // organization, then the org mapped from the login organization. For example,
            // inspecorg 0 and org 100 mapping to [200, 300] gives 200.
            if(orgid<=0L){
                Long orgID = srcRow.getLong(orgProp);
                if(null != orgID){
                    if (orgID > 0L) {
                        orgid = getQctoOrgid(orgID);
                    }
                }
            }
            if(orgid<=0L){
                orgid = getQctoOrgid(curOrgid);
            }
            // If every lookup yields 0, the row keeps its original inspection org value.
            if(orgid >0L){
                srcRow.set(inspectOrgProp,orgid);
            }
        }
    }

    /**
     * Returns the first organization getAllToOrg lists for orgid, or 0 when that list is empty.
     * The check uses containsKey, so a cached empty list still skips the service call on later
     * rows.
     */
    private Long getQctoOrgid(Long orgid) {
        Long qcOrgID = 0L;
        List<Long> qcOrgIDs = mOrgToQcOrgMap.get(orgid);
        if(!mOrgToQcOrgMap.containsKey(orgid)) {
            qcOrgIDs = PlatformOrgUnitServiceHelper.getAllToOrg("","06",orgid,true);
            mOrgToQcOrgMap.put(orgid,qcOrgIDs);
        }

        if (!qcOrgIDs.isEmpty()){
            qcOrgID = qcOrgIDs.get(0);
        }
        return qcOrgID;
    }

    /**
     * 关联检验单处理
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // Called after every conversion; sychoJoinInspect returns early unless this source and
        // target pair is configured for join inspection.
        sychoJoinInspect(e);
    }


    /**
     * Checks every selected bill's materials through the MaterialInspectService batch call and, on
     * any failure, restricts the push to materials that passed.
     */
    private void materialcfgCheck(BeforeBuildRowConditionEventArgs e) {
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        Set<Long> pkIdSet = new HashSet<>(selectedRows.size());
        List<JSONObject> batInvok = new ArrayList<>(selectedRows.size());

        // 失败物料
        Map<String,String> errMat = new HashMap<>(selectedRows.size());
        // 成功物料
        Map<String,String> sucMat = new HashMap<>(selectedRows.size());
        // 物料
        Map<String,String> matIdNameMap = new HashMap<>(selectedRows.size());

        for(ListSelectedRow listSelectedRow : selectedRows){
            Long pkVal = (Long) listSelectedRow.getPrimaryKeyValue();
            pkIdSet.add(pkVal);
        }
        // No primary keys means no query and no service call, so the event is left unchanged.
        if(pkIdSet.isEmpty()) {
            return;
        }
        // 查询源单信息
        String srcMainType = this.getSrcMainType().getName();
        // The query asks for entry-level fields, so it returns one row per material entry and each
        // becomes its own request object; a bill with three materials sends three.
        DynamicObjectCollection query = QueryServiceHelper.query(srcMainType,srcMainType,
                "biztype.number,org.id,materialentry.materielid.id,materialentry.materielid.name",
                new QFilter[]{new QFilter("id","in",pkIdSet)}, null);
        for (DynamicObject d : query) {
            JSONObject jso = new JSONObject();
            jso.put("biztype", d.getString("biztype.number"));
            jso.put("userorg", d.getString("org.id"));
            jso.put("materialid", d.getString("materialentry.materielid.id"));
            // A material that appears on several entries keeps a single name entry, the last one
            // read.
            matIdNameMap.put(d.getString("materialentry.materielid.id"),d.getString("materialentry.materielid.name"));
            batInvok.add(jso);
        }
        // 调用公共校验

        Map<String,JSONObject> resMap = (Map<String,JSONObject>)DispatchServiceHelper.
                invokeBizService("qmc","qcbd","MaterialInspectService",
                "ckInspectInfoBatch",new Object[]{batInvok});
        // A null or empty result leaves errMat empty, so no material filter is added.
        if(resMap != null && !resMap.isEmpty()) {
            for(Map.Entry<String,JSONObject> en : resMap.entrySet()) {
                JSONObject rjso = en.getValue();
                if (!rjso.getBoolean("successful")) {
                    errMat.put(rjso.getString("materialid"),matIdNameMap.get(rjso.getString("materialid")));
                    continue;
                }
                sucMat.put(rjso.getString("materialid"),matIdNameMap.get(rjso.getString("materialid")));
            }
        }
        // Example: materials A and B are checked and B fails, so the description is set and both
        // the expression and the QFilter limit rows to materielid.id in (A).
        if(!errMat.isEmpty()){
            e.setCustFilterDesc(ResManager.loadKDString("下推失败，失败原因：未设置可用的“物料质检信息”，或“物料质检信息”未分配给目标组织。",
                    "InSpecCommonbotp_1", "qmc-qcbd-business-commonmodel"));
            e.setCustFilterExpression(" materielid.id in (" + String.join(",", sucMat.keySet()) + ")");
            QFilter qFilter = new QFilter("materielid.id", "in", sucMat.keySet());
            e.getCustQFilters().add(qFilter);
        }
    }

    /**
     * 同步关联检验单
     */
    private void sychoJoinInspect(AfterConvertEventArgs e) {
        String inspBillEntity = getTgtMainType().getName();
        JoinInspectEntityModel entityModel = JoinInspectHelper.getEntityModel(inspBillEntity);
        if (null == entityModel) {
            return;
        }

        String applyBillEntity = getSrcMainType().getName();
        if (!StringUtils.equalsIgnoreCase(entityModel.getApplyBill(), applyBillEntity)) {
            return;
        }

        // Collects the inspection bills created by this conversion as plain data entities for the
        // helper calls below.
        ExtendedDataEntity[] targets = e.getTargetExtDataEntitySet().FindByEntityKey(inspBillEntity);
        // 获取检验单数据包
        List<DynamicObject> targetList = Arrays.stream(targets).map(x -> x.getDataEntity()).collect(Collectors.toList());
        // DynamicObject[] 类型
        DynamicObject[] inspects = targetList.toArray(new DynamicObject[0]);

        // 源单ID集合
        Map<Long, Set<Long>> applyIds = JoinInspectHelper.getApplyBillEntryMap(inspects, entityModel);
        // 查找生成关联检验单
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityModel.getApplyBill(), applyIds.keySet().toArray(new Long[0]));
        // Stops when none of the apply bills has a downstream bill of the configured
        // join-inspection type.
        if (!targetBills.containsKey(entityModel.getJoinInspectBill())) {
            return;
        }
        Set<Long> joinInspectBills = targetBills.get(entityModel.getJoinInspectBill());
        // 源单分录ID
        Set<Long> srcEntryIds = new HashSet<>(16);
        // Merges every apply bill's entry ids into one set, because join inspections are looked up
        // by source entry rather than by bill.
        applyIds.values().forEach(srcEntryIds::addAll);

        // 查关联检验单
        DynamicObject[] joinInspects =  JoinInspectHelper.getInspectInfoCommon(entityModel.getJoinInspectBill(), joinInspectBills, null, srcEntryIds, "C");
        // Join inspections are loaded with status "C" and handed to the helper together with the
        // new inspection bills.
        JoinInspectHelper.joinInspectToInspect(joinInspects,inspects,entityModel);
    }
}
