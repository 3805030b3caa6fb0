/*
 * Holds one class's sign-in record: class id, name and sizes, plus three lists of SignListBean
 * entries for students who did not sign, signed with an error, or signed. Several getters repair
 * values on read and write the repair back into the field, so reading the object can change its
 * state: the list getters never return null, getTotalCount prefers classStudentCount, and each
 * entry's getStudentId prefers userId.
 */
package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

public class SignRecordInfo {

    private int classId;
    private int totalCount;
    private String className;
    private int classStudentCount;
    private ArrayList<SignListBean> notSignList;
    private ArrayList<SignListBean> errorSignList;
    private ArrayList<SignListBean> signList;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getClassStudentCount() {
        return classStudentCount;
    }

    public void setClassStudentCount(int classStudentCount) {
        this.classStudentCount = classStudentCount;
    }

    /**
     * Any positive classStudentCount overrides and overwrites totalCount; for example totalCount
     * 25 with classStudentCount 30 returns 30 and leaves totalCount at 30, while classStudentCount
     * 0 returns the stored 25.
     */
    public int getTotalCount() {
        if (classStudentCount > 0) totalCount = classStudentCount;
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Creates and keeps an empty list when none was set, so the caller can add entries to the
     * returned list and they stay in this object.
     */
    public ArrayList<SignListBean> getNotSignList() {
        if (notSignList == null) notSignList = new ArrayList<>();
        return notSignList;
    }

    public void setNotSignList(ArrayList<SignListBean> notSignList) {
        this.notSignList = notSignList;
    }

    public ArrayList<SignListBean> getErrorSignList() {
        if (errorSignList == null) errorSignList = new ArrayList<>();
        return errorSignList;
    }

    public void setErrorSignList(ArrayList<SignListBean> errorSignList) {
        this.errorSignList = errorSignList;
    }

    public ArrayList<SignListBean> getSignList() {
        if (signList == null) signList = new ArrayList<>();
        return signList;
    }

    public void setSignList(ArrayList<SignListBean> signList) {
        this.signList = signList;
    }

    public static class SignListBean {
        private int studentId;
        private int userId;
        private String studentName;
        private long signTime;
        private String phoneMark;
        private String errorType;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        /**
         * A positive userId replaces studentId on every read; userId 12 with studentId 5 returns
         * 12 and stores 12, while userId 0 returns 5 unchanged.
         */
        public int getStudentId() {
            if (userId > 0) studentId = userId;
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public long getSignTime() {
            return signTime;
        }

        public void setSignTime(long signTime) {
            this.signTime = signTime;
        }

        /**
         * A null phoneMark becomes an empty string that is kept in the field, so callers never get
         * null.
         */
        public String getPhoneMark() {
            if (phoneMark == null) phoneMark = "";
            return phoneMark;
        }

        public void setPhoneMark(String phoneMark) {
            this.phoneMark = phoneMark;
        }

        public String getErrorType() {
            return errorType;
        }

        public void setErrorType(String errorType) {
            this.errorType = errorType;
        }
    }

}
