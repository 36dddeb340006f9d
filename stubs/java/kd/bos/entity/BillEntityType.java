// Stand-in for the platform's bill entity type: a main entity type with a bill-type parameter form.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    private final String billTypePara;

    public BillEntityType(String name, String alias, String appId, String dbRouteKey, String billTypePara) {
        super(name, alias, appId, dbRouteKey);
        this.billTypePara = billTypePara;
    }

    public String getBillTypePara() {
        return billTypePara;
    }
}
