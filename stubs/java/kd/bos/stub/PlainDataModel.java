// Part of the platform stand-in: a plain form data model over one bill object and its metadata.
// A field is looked up on the header, then in the entries (a sub-entry through its entry's current row);
// no property-change events are raised.
package kd.bos.stub;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class PlainDataModel implements IDataModel {

    private final DynamicObject bill;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public PlainDataModel(DynamicObject bill) {
        this.bill = bill;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row == null ? 0 : row;
    }

    /** The entry key holding a field, null for a header field. */
    private String entryOf(String key) {
        return entryOf(bill.getDataEntityType(), key);
    }

    private static String entryOf(DynamicObjectType type, String key) {
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) property;
            if ("entry".equals(prop.getKind())) {
                DynamicObjectType rowType = prop.getItemType();
                if (rowType.getProperty(key) != null || entryOf(rowType, key) != null) {
                    return rowType.getProperty(key) != null ? prop.getName() : entryOf(rowType, key);
                }
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (bill.containsProperty(entryKey)) {
            return bill.getDynamicObjectCollection(entryKey);
        }
        String parentKey = entryOf(entryKey);
        return getEntryRowEntity(parentKey, getEntryCurrentRowIndex(parentKey)).getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public Object getValue(String key) {
        String entryKey = entryOf(key);
        return entryKey == null ? bill.get(key) : getValue(key, getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String key, int row) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            return bill.get(key);
        }
        DynamicObject entryRow = getEntryRowEntity(entryKey, row);
        return entryRow == null ? null : entryRow.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            bill.set(key, value);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entryKey));
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = entryOf(key);
        if (entryKey == null) {
            bill.set(key, value);
        } else {
            getEntryRowEntity(entryKey, row).set(key, value);
        }
    }

    /**
     * Empty, as is endInit below: on the platform model this pair holds back value-change handling
     * while data is loaded, but here the calls between them behave exactly as they do outside
     * them.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    /**
     * includeEntries is ignored, and the bill object given to the constructor is returned every
     * time with all its entry rows. On the platform model the argument decides whether entry data
     * is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return bill;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) bill.getDataEntityType();
    }

    /**
     * Empty, as is updateEntryCache: the platform model writes its data to the page cache here,
     * but this stub keeps no cache, so neither call changes anything.
     */
    @Override
    public void updateCache() {
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection entries) {
    }
}
