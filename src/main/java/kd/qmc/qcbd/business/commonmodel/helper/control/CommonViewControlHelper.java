/*
 * Form-view helpers that change only what the user sees or can choose. One shows or hides route
 * and operation fields depending on the selected biztype. One selects the first row of an entry
 * grid. One narrows an org F7 lookup to ids returned for the given orgs.
 */
package kd.qmc.qcbd.business.commonmodel.helper.control;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.qmc.qcbd.common.constant.basedata.biztype.BiztypeMemberConst;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

/**
 * 界面通用控制方法,只用来处理界面控制，不用来处理数据
 */
public class CommonViewControlHelper {

    /**
     * 根据检验类型修改界面字段隐藏
     *
     * @param model
     * @param view
     */
    public static void bizTypeChangeFieldVisible(IDataModel model, IFormView view) {
        // With no biztype selected, visibility is left as it was.
        Object value = model.getValue("biztype");
        if (value == null) {
            return;
        }
        long bizTypeId = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "biztype").getLong("id");
        Long[] bizTypeIdArr = new Long[]{BiztypeMemberConst.GXJY_ID, BiztypeMemberConst.GXSJ_ID, BiztypeMemberConst.SCTLJY_ID, BiztypeMemberConst.XJ_ID};
        // The four ids in bizTypeIdArr show the route and operation fields and hide "oprworkshop";
        // WGCPJY_ID does the reverse. Any other biztype leaves visibility unchanged.
        if (ArrayUtils.contains(bizTypeIdArr, bizTypeId)) {
            view.setVisible(true, "qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation", "oproperationname", "oprworkcenter", "operationdesc");
            view.setVisible(false, "oprworkshop");
        } else if (BiztypeMemberConst.WGCPJY_ID.longValue() == bizTypeId) {
            view.setVisible(false, "qroute", "qroutename", "productionworkshop", "processseq", "operationno", "oproperation", "oproperationname", "oprworkcenter", "operationdesc");
            view.setVisible(true, "oprworkshop");
        }
    }

    /**
     * 默认选择第一行物料
     *
     * @param model
     * @param view
     * @param entryKey
     * @param uniqueKey
     */
    public static void selectFirstMatRow(IDataModel model, IFormView view, String entryKey, String uniqueKey) {
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryKey);
        // Selects a row only when the entry has rows and row 0 has a value in uniqueKey; otherwise
        // no row is selected.
        if (!entryEntity.isEmpty() && null != model.getValue(uniqueKey, 0)) {
            EntryGrid entryGrid = view.getControl(entryKey);
            entryGrid.selectRows(0);
        }
    }

    /**
     * F7选择前按行政组织关系过滤可选组织
     *
     * @param e
     * @param orgIds
     */
    public static void beforeRelationOrgF7(BeforeF7SelectEvent e, List<Long> orgIds) {
        // Fetches the admin-org relation ids for orgIds, passing Boolean.TRUE.
        List<Long> adminOrgRelationIds = PlatformOrgUnitServiceHelper.getAdminOrgRelation(orgIds, Boolean.TRUE);
        // When no ids come back, no filter is added, so the F7 list is not narrowed.
        if (!CollectionUtils.isEmpty(adminOrgRelationIds)) {
            QFilter qFilter = new QFilter("id", "in", adminOrgRelationIds);
            e.addCustomQFilter(qFilter);
        }
    }

}
