/*
 * Carries six integer counts for a class, each stored and returned unchanged through its own
 * getter and setter pair.
 */
package com.norroza.online.edu.api.bean.response.leave_school;

public class LeaveClassInfo {

    /**
     * All counts are primitive ints, so an unset count reads as 0 rather than null. The class does
     * not tie allCount to the sum of the other five, so whoever fills it must keep any such
     * relation.
     */
    private int allCount;
    private int leavingSchool;
    private int detention;
    private int untreated;
    private int notReturn;
    private int notFilled;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getDetention() {
        return detention;
    }

    public void setDetention(int detention) {
        this.detention = detention;
    }

    public int getLeavingSchool() {
        return leavingSchool;
    }

    public void setLeavingSchool(int leavingSchool) {
        this.leavingSchool = leavingSchool;
    }

    public int getNotFilled() {
        return notFilled;
    }

    public void setNotFilled(int notFilled) {
        this.notFilled = notFilled;
    }

    public int getNotReturn() {
        return notReturn;
    }

    public void setNotReturn(int notReturn) {
        this.notReturn = notReturn;
    }

    public int getUntreated() {
        return untreated;
    }

    public void setUntreated(int untreated) {
        this.untreated = untreated;
    }
}
