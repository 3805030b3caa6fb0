/*
 * Carries the data for cancelling an attendance leave entry as a mutable bean whose accessors pass
 * values straight through.
 */
package com.norroza.online.edu.api.bean.request;

public class ReqAttendanceCancel {

    /**
     * cancelLeaveId : 1
     * cancelLeaveType :
     * continueAccessory :
     * continueExplain :
     * createTime :
     */

    private long cancelLeaveId;
    /**
     * cancelLeaveType is a primitive int and reads 0 when never set, whereas the three String
     * fields below read null.
     */
    private int cancelLeaveType;
    private String continueAccessory;
    private String continueExplain;
    /**
     * createTime is kept as a String, not a numeric timestamp, and no format is enforced here.
     */
    private String createTime;


    public long getCancelLeaveId() {
        return cancelLeaveId;
    }

    public void setCancelLeaveId(long cancelLeaveId) {
        this.cancelLeaveId = cancelLeaveId;
    }

    public int getCancelLeaveType() {
        return cancelLeaveType;
    }

    public void setCancelLeaveType(int cancelLeaveType) {
        this.cancelLeaveType = cancelLeaveType;
    }

    public String getContinueAccessory() {
        return continueAccessory;
    }

    public void setContinueAccessory(String continueAccessory) {
        this.continueAccessory = continueAccessory;
    }

    public String getContinueExplain() {
        return continueExplain;
    }

    public void setContinueExplain(String continueExplain) {
        this.continueExplain = continueExplain;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
