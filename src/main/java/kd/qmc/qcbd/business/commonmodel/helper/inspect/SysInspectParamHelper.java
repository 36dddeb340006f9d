/*
 * Tells whether a bill's transaction type is in the one-material-to-many-inspection-items mode by
 * passing the check to CommonInspectParamHelper.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.helper.CommonInspectParamHelper;

/**
 * 系统检验参数帮助类
 */
public class SysInspectParamHelper {

    /**
     * 判断是否是 [一个物料对应多个检验项目]
     * @param transactType 单据交易类型
     * @return
     */
    public static boolean isInspItemMod(DynamicObject transactType){
        return CommonInspectParamHelper.isInspItemMod(transactType);
    }
}
