// Stand-in for the platform's ORM entry point: new unique ids.
package kd.bos.orm;

import kd.bos.stub.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return Store.genLongId();
    }
}
