// Stand-in for the platform's permission services: admin users and function permissions.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        throw new UnsupportedOperationException("not yet: Inventory inspection, result log and split rows");
    }

    public static int checkPermission(Long userId, Long orgId, String appId, String entity, String permItemId) {
        throw new UnsupportedOperationException("not yet: Inventory inspection, result log and split rows");
    }
}
