// Stand-in for the platform's org services: whether an org has a business function.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    public static boolean checkOrgFunction(long orgId, String functionCode) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }
}
