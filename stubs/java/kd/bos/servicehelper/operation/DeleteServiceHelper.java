// Stand-in for the platform's delete service: removes whole bills from the stand-in store.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Store;

public class DeleteServiceHelper {

    public static int delete(MainEntityType type, Object[] pks) {
        for (Object pk : pks) {
            Store.delete(type, pk);
        }
        return pks.length;
    }
}
