// Stand-in for the platform's base-data services: the org visibility filter of a base-data entity.
package kd.bos.servicehelper.basedata;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class BaseDataServiceHelper {

    /**
     * The rows the org may use: those whose org (or, when the entity has no org field, whose
     * creating org) is that org.
     */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        String orgKey = type.getProperties().containsKey("org") ? "org" : "createorg";
        return new QFilter(orgKey, "=", orgId);
    }
}
