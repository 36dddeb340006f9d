package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * System parameters of the module.
 */
public class ParameterUtil {

    /**
     * Reads the stored system parameter of the group and key.
     * @return the parameter text, or null when absent
     */
    public static String getQmcSystemProp(String group, String key) {
        DynamicObject prop = QueryServiceHelper.queryOne("bos_sysprop", "value",
                new QFilter("group", "=", group).and("key", "=", key).toArray());
        // Null only when no row matches. A row with an empty value returns that value, not null.
        return null == prop ? null : prop.getString("value");
    }
}
