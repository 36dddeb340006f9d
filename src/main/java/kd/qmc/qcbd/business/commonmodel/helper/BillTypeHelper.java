/*
 * When the bill type changes, resets the business type field to the default configured for that
 * bill type, or clears it when no bill type is selected.
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

/**
 * 单据类型帮助类
 */
public class BillTypeHelper {

    /**
     * 单据类型值改变后，业务类型
     * @param view 表单
     */
    public static void billTypeChange(IFormView view) {
        // 获取当前表单模型
        IDataModel model = view.getModel();
        // 获取单据类型
        DynamicObject billType = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "billtype");
        // bizTypeId stays null when no bill type is chosen, which clears biztype. Otherwise it is
        // the configured default, or 0L when none is configured.
        Long bizTypeId = null;
        if (null != billType) {
            BillEntityType de = (BillEntityType) model.getDataEntityType();
            bizTypeId = BizTypeHelper.getDefaultBizType(view.getEntityId(), billType.getLong("id"),
                    de.getBillTypePara());
        }
        // 设置值
        model.beginInit();
        model.setValue("biztype", bizTypeId);
        model.endInit();
        view.updateView("biztype");
    }
}
