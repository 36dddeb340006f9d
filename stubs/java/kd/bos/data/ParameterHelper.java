// Stand-in for the platform's user list-option parameters, read from the stored bos_listoption rows.
package kd.bos.data;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Filters;

public class ParameterHelper {

    /** The user's stored value of the option on the form, or null when none is stored. */
    public static Object getListOption(long userId, String formId, String templateFormId, Object x, String optionKey) {
        QFilter filter = new QFilter("user", "=", userId).and("formid", "=", formId).and("optionkey", "=", optionKey);
        List<DynamicObject> options = Filters.load("bos_listoption", filter.toArray());
        return options.isEmpty() ? null : options.get(0).get("value");
    }
}
