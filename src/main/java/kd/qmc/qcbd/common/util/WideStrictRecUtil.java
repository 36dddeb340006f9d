package kd.qmc.qcbd.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Wide/strict inspection switching.
 */
public class WideStrictRecUtil {

    /**
     * Current stage ("currentstage") and its sampling plan ("sapplan") of the row's material
     * (materialid) under the row's wsrule; never null, empty without a rule, a material or
     * stages. The stage is the material's record in the rule (matentry), else the rule's first
     * stage (stageentry).
     */
    public static Map<String, Object> getWsInfoByMat(DynamicObject bill, DynamicObject matEntry) {
        Map<String, Object> wsInfo = new HashMap<>(4);
        DynamicObject wsrule = matEntry.getDynamicObject("wsrule");
        DynamicObject material = matEntry.getDynamicObject("materialid");
        // A row without a rule or a material gives the empty map, not an error.
        if (Objects.isNull(wsrule) || Objects.isNull(material)) {
            return wsInfo;
        }
        DynamicObject rule = BusinessDataServiceHelper.loadSingleFromCache(wsrule.getPkValue(), "qcbd_wsrule");
        if (Objects.isNull(rule) || rule.getDynamicObjectCollection("stageentry").isEmpty()) {
            return wsInfo;
        }
        // Default stage: the first stage row, used when the material has no record in the rule.
        String currentStage = rule.getDynamicObjectCollection("stageentry").get(0).getString("stage");
        for (DynamicObject record : rule.getDynamicObjectCollection("matentry")) {
            // No break, so if the material has several records the last one wins.
            if (record.getLong("material_id") == material.getLong("id")) {
                currentStage = record.getString("currentstage");
            }
        }
        for (DynamicObject stage : rule.getDynamicObjectCollection("stageentry")) {
            // A recorded stage that matches no stage row leaves the map empty. With duplicate
            // stage names, the last row's plan wins.
            if (Objects.equals(currentStage, stage.getString("stage"))) {
                wsInfo.put("currentstage", currentStage);
                wsInfo.put("sapplan", stage.getDynamicObject("sampscheme"));
            }
        }
        return wsInfo;
    }
}
