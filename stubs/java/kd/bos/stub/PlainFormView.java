// Part of the platform stand-in: a plain form view over one bill object. It records what a caller would
// see (hidden and shown fields, tips, confirms, shown forms) for the caller to read; no UI.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;

public class PlainFormView implements IFormView {

    private final PlainDataModel model;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView(DynamicObject bill) {
        this.model = new PlainDataModel(bill);
    }

    @Override
    public PlainDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    /** Whether a field was last shown (TRUE) or hidden (FALSE), null when untouched. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Object control = controls.get(key);
        if (control == null) {
            // Every key gives an EntryGrid, whatever control the form would hold.
            control = new EntryGrid(key);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
    }

    public List<String> getConfirms() {
        return confirms;
    }
}
