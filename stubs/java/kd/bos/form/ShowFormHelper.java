// Stand-in for the platform's helper that builds show parameters for list forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean lookUp, int f7Style, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setLookUp(lookUp);
        parameter.setMultiSelect(multiSelect);
        return parameter;
    }
}
