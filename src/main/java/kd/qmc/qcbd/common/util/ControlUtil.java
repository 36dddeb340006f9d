package kd.qmc.qcbd.common.util;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * Form control helpers.
 */
public class ControlUtil {

    /**
     * Sets an entry value without firing property-change events.
     */
    public static void setValueWithoutPropchange(IDataModel model, IFormView view, String key, Object value, int rowIndex) {
        // Between beginInit and endInit the value is set without firing property-change handlers.
        model.beginInit();
        model.setValue(key, value, rowIndex);
        model.endInit();
        // The view is refreshed explicitly so the control shows the value set in init mode.
        view.updateView(key, rowIndex);
    }

    /**
     * Sets a header value without firing property-change events.
     */
    public static void setValueWithoutPropchange(IDataModel model, IFormView view, String key, Object value) {
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
        view.updateView(key);
    }
}
