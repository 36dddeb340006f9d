/*
 * Conversion plug-in for pushing inspection-application bills into another bill. Before rows are
 * built, it sends every selected bill's materials to a batch inspection-info check and keeps only
 * the materials that pass when any fail. When drawing, it limits source bills to the target's
 * business type and, if the target has one, to its inspection organization.
 */
package kd.qmc.qcbd.business.commonmodel.botp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class InspecApplyCommonBotp extends AbstractConvertPlugIn {


    private static final  String INSPECORG = "inspecorg";

    private static final  String ORG = "org";

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        // The material check is applied before the base class handles the event, so its custom
        // filter is already present when super runs.
        materialcfgCheck(e);
        super.beforeBuildRowCondition(e);
    }

    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e){
        ConvertOpType opType = this.getOpType();
        // Only the draw operation narrows the source list; pushes leave the filter as built.
        if(opType == ConvertOpType.BeforeDraw) {
            DynamicObject targetDataEntity = e.getTargetDataEntity();
            if(targetDataEntity!=null){
                DynamicObject obj = targetDataEntity.getDynamicObject(INSPECORG);
                DynamicObject objbiz = targetDataEntity.getDynamicObject("biztype");
                // The filter always requires the source business type to equal the target's; the
                // target's inspection organization is matched against the source org field.
                QFilter qFilter = new QFilter("biztype","=",objbiz.getPkValue());
                // Without an inspection organization on the target, only the business-type
                // condition is applied.
                if(obj != null){
                    qFilter.and(new QFilter(ORG,"=",obj.getPkValue() ));
                }
                e.setPlugFilter(qFilter);
            }
        }
    }


    /**
     * Builds one request per material entry of the selected bills, calls ckInspectInfoBatch, and
     * splits the results into failed and passed materials keyed by material id.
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
        // An empty selection returns before any query or service call.
        if(pkIdSet.isEmpty()) {
            return;
        }
        // 查询源单信息
        String srcMainType = this.getSrcMainType().getName();
        DynamicObjectCollection query = QueryServiceHelper.query(srcMainType,srcMainType,
                "biztype.number,org.id,materialentry.materielid.id,materialentry.materielid.name",
                new QFilter[]{new QFilter("id","in",pkIdSet)}, null);
        for (DynamicObject d : query) {
            JSONObject jso = new JSONObject();
            jso.put("biztype", d.getString("biztype.number"));
            jso.put("userorg", d.getString("org.id"));
            jso.put("materialid", d.getString("materialentry.materielid.id"));
            // Names are kept by material id, so duplicate materials across entries keep the last
            // name read.
            matIdNameMap.put(d.getString("materialentry.materielid.id"),d.getString("materialentry.materielid.name"));
            batInvok.add(jso);
        }
        // 调用公共校验
        Map<String,JSONObject> resMap = (Map<String,JSONObject>)DispatchServiceHelper.
                invokeBizService("qmc","qcbd","MaterialInspectService",
                        "ckInspectInfoBatch",new Object[]{batInvok});
        // A null or empty service result is treated as no failures, so no filter is added.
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
        // Example: materials A and B are sent and only A succeeds, so the push is restricted to
        // materielid.id in (A) and the failure message is shown.
        if(!errMat.isEmpty()){
            e.setCustFilterDesc(ResManager.loadKDString("下推失败，失败原因：未设置可用的“物料质检信息”，或“物料质检信息”未分配给目标组织。",
                    "InspecApplyCommonBotp_0", "qmc-qcbd-business-commonmodel"));
            e.setCustFilterExpression(" materielid.id in (" + String.join(",", sucMat.keySet()) + ")");
            QFilter qFilter = new QFilter("materielid.id", "in", sucMat.keySet());
            e.getCustQFilters().add(qFilter);
        }
    }
}
