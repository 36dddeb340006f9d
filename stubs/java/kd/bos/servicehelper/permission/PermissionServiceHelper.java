// Stand-in for the platform's permission services: admin users (bos_user.isadmin) and function permissions (bos_userperm rows).
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return user != null && user.getBoolean("isadmin");
    }

    /** 1 when a stored permission row grants the item to the user in the org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entity, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("org", "=", orgId).and("app", "=", appId)
                .and("entity", "=", entity).and("permitem", "=", permItemId);
        return QueryServiceHelper.query("bos_userperm", "id", filter.toArray()).isEmpty() ? 0 : 1;
    }
}
