// Stand-in for the platform's query service: flat rows from the stand-in store, keyed by path or alias.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Filters;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Filters.query(entity, selectFields, filters);
    }

    public static DynamicObjectCollection query(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        // The algoKey and orderBy arguments are ignored here, unlike the platform, which sorts
        // rows by orderBy.
        return Filters.query(entity, selectFields, filters);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Filters.query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
