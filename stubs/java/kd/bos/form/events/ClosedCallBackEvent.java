// Stand-in for the platform's event after a shown form closed: action id and returned data.
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final String actionId;

    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
