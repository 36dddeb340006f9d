// Stand-in for the platform's entity type: name, table (alias), properties, and the key columns of its rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final String alias;
    private final String pkColumn;
    private final String parentColumn;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /**
     * @param alias        the table, null for rows that are not stored (query rows)
     * @param pkColumn     fid for a bill, fentryid for an entry row, fdetailid for a sub-entry row, fpkid for an mref row
     * @param parentColumn the column holding the owner's id, null for a bill
     */
    public DynamicObjectType(String name, String alias, String pkColumn, String parentColumn) {
        this.name = name;
        this.alias = alias;
        this.pkColumn = pkColumn;
        this.parentColumn = parentColumn;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String key) {
        return (DynamicProperty) properties.get(key);
    }

    /** The row type of an entry (or sub-entry) of this type, null when there is no such entry. */
    public DynamicObjectType getEntryType(String entryKey) {
        IDataEntityProperty property = properties.get(entryKey);
        return property == null ? null : ((DynamicProperty) property).getItemType();
    }
}
