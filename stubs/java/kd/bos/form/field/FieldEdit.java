// Stand-in for the platform's field editor control: its field key.
package kd.bos.form.field;

public class FieldEdit {

    private final String fieldKey;

    public FieldEdit(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
