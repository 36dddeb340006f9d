// Stand-in for the platform's entity field: its kind (text, long, int, decimal, bool, date, ref, mref, entry)
// and, for references and entries, the entity or row type it holds.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String kind;
    private final String refEntity;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    /** The referenced entity of a ref or mref field. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The row type of an entry or mref field. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** The column of this field in its table: f + key; an mref row's reference column is fbasedataid itself. */
    public String getColumn() {
        return "fbasedataid".equals(name) ? name : "f" + name;
    }
}
