// Stand-in for the platform's request context: current user and org, settable.
package kd.bos.context;

public class RequestContext {

    /**
     * One instance is shared by every thread, unlike the platform's context, which keeps one per
     * thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;

    private long currUserId;

    private String userName;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
