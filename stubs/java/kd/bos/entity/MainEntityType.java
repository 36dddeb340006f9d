// Stand-in for the platform's main (bill or basedata) entity type, read from metadata/<entity>.json.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final String appId;
    private final String dbRouteKey;
    private final String parentEntity;

    public MainEntityType(String name, String alias, String appId, String dbRouteKey, String parentEntity) {
        super(name, alias, "fid", null);
        this.appId = appId;
        this.dbRouteKey = dbRouteKey;
        this.parentEntity = parentEntity;
    }

    public String getAppId() {
        return appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    /** The entity this one inherits from, null when none. */
    public String getParentEntity() {
        return parentEntity;
    }
}
