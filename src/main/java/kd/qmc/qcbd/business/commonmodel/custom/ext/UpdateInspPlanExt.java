/*
 * Gives both extension hooks empty bodies, so a subclass overrides only the hook it needs and the
 * other one does nothing.
 */
package kd.qmc.qcbd.business.commonmodel.custom.ext;

import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 客户扩展时将回调类继承此类并重写指定方法使用
 */
public class UpdateInspPlanExt implements IUpdateInspPlanExt {
    @Override
    public void appendInspPlanQueryFields(List<String> fields) {

    }

    @Override
    public void beforeSaveBills(JSONArray srcObjArray, String entity, Map<Long, DynamicObject> inspPlanInfoMap) {

    }
}
