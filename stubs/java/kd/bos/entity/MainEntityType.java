// Stand-in for the platform's main (bill or basedata) entity type, read from metadata/<entity>.json.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final String appId;
    private final String dbRouteKey;

    public MainEntityType(String name, String alias, String appId, String dbRouteKey) {
        super(name, alias, "fid", null);
        this.appId = appId;
        this.dbRouteKey = dbRouteKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }
}
