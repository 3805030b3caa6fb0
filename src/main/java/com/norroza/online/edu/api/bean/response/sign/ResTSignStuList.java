package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;

/**
 * A page of the students of a sign-in with their sign status.
 */
public class ResTSignStuList {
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
        private long userId;
        private String username;
        private int classId;
        private String className;
        private int signStatus;
        private String signStatusStr;
        private int localSignType;
        private int studentStatusInformation;
        private String studentStatusInformationStr;
        private String errorType;
        private String errorDescription;
        private String position;
        private String photoUrl;
        private long createTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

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

        public int getLocalSignType() {
            return localSignType;
        }

        public void setLocalSignType(int localSignType) {
            this.localSignType = localSignType;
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

        public String getErrorDescription() {
            return errorDescription;
        }

        public void setErrorDescription(String errorDescription) {
            this.errorDescription = errorDescription;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
