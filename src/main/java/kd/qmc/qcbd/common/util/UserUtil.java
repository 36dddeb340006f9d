package kd.qmc.qcbd.common.util;

import kd.bos.orm.query.QFilter;

/**
 * User helpers.
 */
public class UserUtil {

    /**
     * Filter on bos_user selecting the users of the quality org.
     */
    public static QFilter getQualityOrgUserByOrgid(Long orgId) {
        throw new UnsupportedOperationException("not yet: Inspection-plan matching");
    }
}
