// Stand-in for the platform's event before a field's new value reaches the model: source, value, row, cancel flag.
package kd.bos.form.events;

public class BeforeFieldPostBackEvent {

    private final Object source;

    private final Object value;

    private final int rowIndex;

    private boolean cancel;

    public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex) {
        this.source = source;
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public Object getSource() {
        return source;
    }

    public Object getValue() {
        return value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
