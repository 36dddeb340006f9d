// Stand-in for the platform's base-data services: the org visibility filter of a base-data entity.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        throw new UnsupportedOperationException("not yet: Inspection-plan matching");
    }
}
