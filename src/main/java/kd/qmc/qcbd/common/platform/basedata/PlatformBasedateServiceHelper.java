package kd.qmc.qcbd.common.platform.basedata;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Base-data services of the platform.
 */
public class PlatformBasedateServiceHelper {

    /**
     * Base-data visibility filter of the entity for the org; never null.
     */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        // Passes straight through. The platform builds the filter for this entity and org.
        return BaseDataServiceHelper.getBaseDataFilter(entityNumber, orgId);
    }
}
