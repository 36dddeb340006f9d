package kd.qmc.qcbd.common.platform.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;

/**
 * Org-relation services of the platform, read from the stored org relations (bos_org_relation)
 * and org functions (bos_org.orgfunctions).
 */
public class PlatformOrgUnitServiceHelper {

    private static final String RELATION = "bos_org_relation";

    /**
     * Orgs that relate to orgId in the given view type (e.g. the apply orgs that can use an
     * inspection org); never null. With includeSelf, orgId leads the list when it has that
     * function itself. A blank fromViewType takes relations from any view.
     */
    public static List<Long> getFromOrgs(String toViewType, Long orgId, String fromViewType, boolean includeSelf) {
        QFilter filter = new QFilter("toorg", QCP.equals, orgId);
        filter.and("toview", QCP.equals, toViewType);
        // Without a fromview condition, relations from every source view count. An org reached
        // through several views is still returned once.
        if (StringUtils.isNotBlank(fromViewType)) {
            filter.and("fromview", QCP.equals, fromViewType);
        }
        // toViewType doubles as the function code for the self check, so orgId is only added when
        // its own functions list that view type.
        return relatedOrgs(selfIf(includeSelf, orgId, toViewType), "fromorg", filter);
    }

    /**
     * Orgs of the target view type related to orgId (e.g. its inspection orgs or departments);
     * never null. With includeSelf, orgId leads the list when it has that function itself. A
     * blank fromViewType takes relations from any view.
     */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        QFilter filter = new QFilter("fromorg", QCP.equals, orgId);
        filter.and("toview", QCP.equals, toViewType);
        if (StringUtils.isNotBlank(fromViewType)) {
            filter.and("fromview", QCP.equals, fromViewType);
        }
        return relatedOrgs(selfIf(includeSelf, orgId, toViewType), "toorg", filter);
    }

    /**
     * Orgs related to the given orgs by the administrative org relation, led by the given orgs
     * themselves with includeSelf; may be empty.
     */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, Boolean includeSelf) {
        QFilter filter = new QFilter("fromorg", QCP.in, orgIds);
        filter.and("toview", QCP.equals, OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType());
        // The given list itself seeds the result, so duplicates inside orgIds are kept. Only
        // related orgs are checked against what is already there.
        return relatedOrgs(Boolean.TRUE.equals(includeSelf) ? orgIds : new ArrayList<>(), "toorg", filter);
    }

    /**
     * The leading orgs, then the org under orgKey of each relation row the filter keeps, each
     * once.
     */
    private static List<Long> relatedOrgs(List<Long> leading, String orgKey, QFilter filter) {
        // Works on a copy, so a caller's list used as the leading part is never changed.
        List<Long> result = new ArrayList<>(leading);
        for (DynamicObject row : QueryServiceHelper.query(RELATION, orgKey, filter.toArray())) {
            long orgId = row.getLong(orgKey);
            // Keeps the leading orgs first and the rest in query order, each once, including orgs
            // that already appear among the leading ones.
            if (!result.contains(orgId)) {
                result.add(orgId);
            }
        }
        return result;
    }

    /**
     * orgId alone when includeSelf is set and the org has the function, otherwise nothing.
     */
    private static List<Long> selfIf(boolean includeSelf, Long orgId, String function) {
        List<Long> self = new ArrayList<>();
        if (!includeSelf) {
            return self;
        }
        // A missing org gives no self entry rather than an error.
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "orgfunctions", new QFilter("id", QCP.equals, orgId).toArray());
        String functions = org == null ? null : org.getString("orgfunctions");
        // orgfunctions is a comma-separated list. Spaces around commas are dropped before the
        // exact match, so "a, b" contains "b".
        if (StringUtils.isNotBlank(functions) && Arrays.asList(functions.split("\\s*,\\s*")).contains(function)) {
            self.add(orgId);
        }
        return self;
    }
}
