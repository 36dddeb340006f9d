package kd.qmc.qcbd.common.platform.org;

import java.util.List;

/**
 * Org-relation services of the platform.
 */
public class PlatformOrgUnitServiceHelper {

    /**
     * Orgs that relate to orgId in the given view type (e.g. the apply orgs that can use an
     * inspection org); never null.
     */
    public static List<Long> getFromOrgs(String toViewType, Long orgId, String fromViewType, boolean includeSelf) {
        throw new UnsupportedOperationException("not yet: Push-down (convert) plug-ins");
    }

    /**
     * Orgs of the target view type related to orgId (e.g. its inspection orgs or departments);
     * never null.
     */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        throw new UnsupportedOperationException("not yet: Inspection-plan matching");
    }

    /**
     * Orgs related to the given orgs by the administrative org relation; may be empty.
     */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, Boolean includeSelf) {
        throw new UnsupportedOperationException("not yet: Form helpers");
    }
}
