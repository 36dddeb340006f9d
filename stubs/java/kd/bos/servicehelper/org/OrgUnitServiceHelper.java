// Stand-in for the platform's org services: whether an org has a business function (bos_org.orgfunctions).
package kd.bos.servicehelper.org;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * Whether the stored org lists the function code among its comma-separated functions.
     */
    public static boolean checkOrgFunction(long orgId, String functionCode) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        if (org == null) {
            return false;
        }
        return Arrays.asList(org.getString("orgfunctions").split("\\s*,\\s*")).contains(functionCode);
    }
}
