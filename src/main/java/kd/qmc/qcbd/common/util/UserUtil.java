package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;

/**
 * User helpers.
 */
public class UserUtil {

    /**
     * Filter on bos_user selecting the users of the quality org: those with a department
     * (entryentity.dpt) that is the org itself or one of its departments.
     */
    public static QFilter getQualityOrgUserByOrgid(Long orgId) {
        // Departments come from the org's administrative relations in the org-unit view.
        List<Long> deptIds = new ArrayList<>(PlatformOrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(),
                OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, false));
        // The org is added even without the department function, which is why includeSelf is false
        // above. The in-list is never empty.
        deptIds.add(orgId);
        return new QFilter("entryentity.dpt", QCP.in, deptIds);
    }
}
