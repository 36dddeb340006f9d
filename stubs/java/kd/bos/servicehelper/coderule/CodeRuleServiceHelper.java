// Stand-in for the platform's code-rule service: the enabled stored bos_coderule of an entity, or null.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CodeRuleServiceHelper {

    public static DynamicObject getCodeRule(String entity, DynamicObject data, Object orgId) {
        QFilter filter = new QFilter("bizobject", "=", entity).and("enable", "=", "1");
        DynamicObject[] rules = BusinessDataServiceHelper.load("bos_coderule", "id,bizobject,prefix,serialno", filter.toArray());
        return rules.length == 0 ? null : rules[0];
    }
}
