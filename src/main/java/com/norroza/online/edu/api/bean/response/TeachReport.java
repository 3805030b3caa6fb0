/*
 * Holds four completion figures as the caller sets them: studentTotalCount, completeCount and
 * studentCount as ints and completeRatio as a double. Nothing derives completeRatio from the
 * counts, so with 15 of 20 students complete the ratio still reads 0.0 until setCompleteRatio is
 * called.
 */
package com.norroza.online.edu.api.bean.response;

public class TeachReport {
    private int studentTotalCount;
    private int completeCount;
    private int studentCount;
    private double completeRatio;

    public int getStudentTotalCount() {
        return studentTotalCount;
    }

    public void setStudentTotalCount(int studentTotalCount) {
        this.studentTotalCount = studentTotalCount;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public double getCompleteRatio() {
        return completeRatio;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setCompleteRatio(double completeRatio) {
        this.completeRatio = completeRatio;
    }
}
