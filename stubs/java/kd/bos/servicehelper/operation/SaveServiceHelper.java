// Stand-in for the platform's save service: writes objects to the stand-in store; the save operation
// also numbers a blank billno from the entity's code rule.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.stub.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
        }
        return objects;
    }

    /**
     * Unlike the platform's save operation, no validators or operation plug-ins run here; only a
     * thrown RuntimeException marks the result failed.
     */
    public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            for (DynamicObject object : objects) {
                if (object.containsProperty("billno") && isBlank(object.getString("billno"))) {
                    object.set("billno", nextNumber(entity, object));
                }
            }
            save(objects);
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            result.getAllErrorInfo().add(e.getMessage());
        }
        return result;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String nextNumber(String entity, DynamicObject object) {
        DynamicObject rule = CodeRuleServiceHelper.getCodeRule(entity, object, null);
        if (rule == null) {
            throw new IllegalStateException("no code rule for " + entity);
        }
        long serial = rule.getLong("serialno") + 1;
        rule.set("serialno", serial);
        Store.save(rule);
        return rule.getString("prefix") + String.format("%06d", serial);
    }
}
