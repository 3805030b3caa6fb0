/*
 * Holds five int counts, excellent, fine, pass, incomplete and flunk, each 0 until its setter
 * runs. The class keeps no total and does not check the counts against one another or against any
 * student count, so their sum is whatever the setters supplied.
 */
package com.norroza.online.edu.api.bean.response;

public class TestReport {
    private int excellentCount;
    private int fineCount;
    private int passCount;
    private int incompleteCount;
    private int flunkCount;

    public int getFlunkCount() {
        return flunkCount;
    }

    public void setFlunkCount(int flunkCount) {
        this.flunkCount = flunkCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public int getFineCount() {
        return fineCount;
    }

    public void setFineCount(int fineCount) {
        this.fineCount = fineCount;
    }

    public int getExcellentCount() {
        return excellentCount;
    }

    public void setExcellentCount(int excellentCount) {
        this.excellentCount = excellentCount;
    }

    public int getIncompleteCount() {
        return incompleteCount;
    }

    public void setIncompleteCount(int incompleteCount) {
        this.incompleteCount = incompleteCount;
    }
}
