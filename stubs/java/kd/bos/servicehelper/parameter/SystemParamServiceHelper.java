// Stand-in for the platform's system parameter services: bill-type parameters, read from the stored rows of the parameter entity.
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Filters;

public class SystemParamServiceHelper {

    /** The stored parameter object of the bill type (entity paramFormId, keyed by billtype), or null. */
    public static Object getBillTypeParameter(String formId, String paramFormId, Long billTypeId) {
        List<DynamicObject> params = Filters.load(paramFormId, new QFilter("billtype", "=", billTypeId).toArray());
        return params.isEmpty() ? null : params.get(0);
    }
}
