package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;

/**
 * A page of a student's sign-in records.
 */
public class ResStuSignRecordList {
    private ArrayList<ListBean> list;
    private boolean hasNextPage;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class ListBean {
        private int id;
        private int universityId;
        private int signType;
        private int signStatus;
        private String signStatusStr;
        private int conferenceType;
        private int studentStatusInformation;
        private String studentStatusInformationStr;
        private String errorType;
        private String courseName;
        private String className;
        private String teacherName;
        private String room;
        private long createTime;
        private String userSignTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUniversityId() {
            return universityId;
        }

        public void setUniversityId(int universityId) {
            this.universityId = universityId;
        }

        public int getSignType() {
            return signType;
        }

        public void setSignType(int signType) {
            this.signType = signType;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        public String getSignStatusStr() {
            return signStatusStr;
        }

        public void setSignStatusStr(String signStatusStr) {
            this.signStatusStr = signStatusStr;
        }

        public int getConferenceType() {
            return conferenceType;
        }

        public void setConferenceType(int conferenceType) {
            this.conferenceType = conferenceType;
        }

        public int getStudentStatusInformation() {
            return studentStatusInformation;
        }

        public void setStudentStatusInformation(int studentStatusInformation) {
            this.studentStatusInformation = studentStatusInformation;
        }

        public String getStudentStatusInformationStr() {
            return studentStatusInformationStr;
        }

        public void setStudentStatusInformationStr(String studentStatusInformationStr) {
            this.studentStatusInformationStr = studentStatusInformationStr;
        }

        public String getErrorType() {
            return errorType;
        }

        public void setErrorType(String errorType) {
            this.errorType = errorType;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getUserSignTime() {
            return userSignTime;
        }

        public void setUserSignTime(String userSignTime) {
            this.userSignTime = userSignTime;
        }
    }
}
