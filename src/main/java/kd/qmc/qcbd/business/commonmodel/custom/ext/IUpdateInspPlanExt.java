package kd.qmc.qcbd.business.commonmodel.custom.ext;

import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 更新检验计划在单据保存前要做的事情
 */
public interface IUpdateInspPlanExt {
    /**
     * 添加查询检验计划的字段
     * @param fieldList
     */
    void appendInspPlanQueryFields(List<String> fieldList);

    /**
     * 单据保存之前
     * @param srcObjArray
     * @param billform
     * @param dynamicObjectMapByIDs
     */
    void beforeSaveBills(JSONArray srcObjArray, String billform, Map<Long, DynamicObject> dynamicObjectMapByIDs);
}
