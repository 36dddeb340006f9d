/*
 * Conversion plug-in for pushing bills into a join-inspection bill. Before rows are built, it adds
 * a status "C" filter if any selected row has another status. After source data is read, it resets
 * each row's inspection organization and sets it to the login organization when that organization
 * passes the "06" function check. After field mapping, it sets each target's org to the login
 * organization, recomputes project sample quantities per inspection item, and sets each material
 * entry's rinsqty to the largest of them.
 */
package kd.qmc.qcbd.business.commonmodel.botp;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectBillSampleHelper;
import kd.qmc.qcbd.business.helper.inspectexecute.InspectCommonHelper;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleModel;
import kd.qmc.qcbd.common.model.inspbill.project.CkSampleCaleResModel;

public class JoinInspecCommonBotp extends AbstractConvertPlugIn {
    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        // The first row with a status other than "C" adds the message and filter once and ends the
        // loop; when all rows are "C", the event is unchanged.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            if ("C".equals(listSelectedRow.getBillStatus())) {
                continue;
            }
            e.setCustFilterDesc(ResManager.loadKDString("单据未审核，无法下推。","JoinInspecCommonBotp_0",
                    "qmc-qcbd-business-commonmodel"));
            e.setCustFilterExpression(" billstatus ='C' ");
            QFilter qFilter = new QFilter("billstatus", "=", "C");
            e.getCustQFilters().add(qFilter);
            break;
        }
    }

    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        List<DynamicObject> sourceRows = e.getSourceRows();
        long curLoginOrgId = RequestContext.get().getOrgId();
        // Computed once for the login organization and reused for every source row.
        boolean hasQcBiz = OrgUnitServiceHelper.checkOrgFunction(curLoginOrgId, "06");

        for (DynamicObject billObj : sourceRows) {
            // Cleared first so a value carried over from the source never survives when the login
            // organization fails the check.
            billObj.set((IDataEntityProperty) fldProperties.get("inspecorg"),null);
            if(hasQcBiz) {
                billObj.set((IDataEntityProperty) fldProperties.get("inspecorg"),curLoginOrgId);
            }
        }

    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e){
        super.afterFieldMapping(e);
        // Every target bill of the main entity gets the login organization as its org, overwriting
        // whatever the field mapping produced.
        Long curLoginOrgId = RequestContext.get().getOrgId();
        // 获得扩展实体数据
        ExtendedDataEntitySet targetExtDataEntitySet=e.getTargetExtDataEntitySet();
        // 目标主要实体标识
        String targetEntityNumber= getTgtMainType().getName();
        // 查找扩展实体数据
        ExtendedDataEntity[] billDataEntitys = targetExtDataEntitySet.FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            // 获得DynamicObject类型单据数据包
            DynamicObject dataEntity = billDataEntity.getDataEntity();
            // 检验组织默认为当前登录组织
            dataEntity.set("org",curLoginOrgId);
            // 设置检验项目抽样数
            DynamicObjectCollection matEntrys = dataEntity.getDynamicObjectCollection("matintoentity");
            // The sample-number rule is read once per bill and shared by all of its material
            // entries.
            String rule = InspectCommonHelper.getSampNumRule(dataEntity);
            // 报检数取检验项目抽样数的最大值
            for (DynamicObject matEntry : matEntrys) {
                //检验项目分录
                DynamicObjectCollection subProjEntrys = matEntry.getDynamicObjectCollection("inspsubentity");
                // Sample quantities must be recomputed before the maximum below is taken, or
                // rinsqty would reflect the mapped values.
                setProjectSample(subProjEntrys, matEntry, rule);
                // Example: inspection items with projsampqty 5, 8 and 3 give rinsqty 8. An entry
                // with no inspection items yields an empty Optional and keeps its mapped rinsqty.
                Optional<BigDecimal> maxProjSampQtyOpt = subProjEntrys.stream().map(o -> o.getBigDecimal("projsampqty"))
                        .max(Comparator.naturalOrder());
                maxProjSampQtyOpt.ifPresent(maxProjSampQty -> matEntry.set("rinsqty",maxProjSampQty));
            }
        }
    }

    /**
     * Uses the material entry's materialqty and unit as the lot for every inspection item under
     * it.
     */
    private void setProjectSample(DynamicObjectCollection subProjEntrys, DynamicObject matEntry, String rule) {
        BigDecimal qty = matEntry.getBigDecimal("materialqty");
        DynamicObject unitObj = matEntry.getDynamicObject("unit");
        for (DynamicObject subProjEntry : subProjEntrys) {
            //抽样方案
            DynamicObject projSamp = subProjEntry.getDynamicObject("projsamp");
            // Items without a sampling scheme are skipped and keep their mapped sample and
            // acceptance quantities.
            if(Objects.nonNull(projSamp)){
                //抽样实体
                CkSampleCaleModel  sampleModel = new CkSampleCaleModel(projSamp, qty, unitObj, rule);
                //抽样实体设置抽样方案信息
                sampleModel.setSampeSchemObj(projSamp);
                // The helper returns the scheme, inspection quantity and acceptance quantity,
                // which are written back into projsamp, projsampqty and projacceptqty.
                CkSampleCaleResModel sampleResModel = InspectBillSampleHelper.getSampleInfo(sampleModel);
                //检验项目分录设置抽样方案、抽样数
                subProjEntry.set("projsamp",sampleResModel.getSampleSchemObj());
                subProjEntry.set("projsampqty",sampleResModel.getRinsQty());
                subProjEntry.set("projacceptqty",sampleResModel.getAcceptyQty());
            }
        }
    }
}
