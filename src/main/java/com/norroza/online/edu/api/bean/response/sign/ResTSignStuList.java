package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;
import androidx.annotation.StringRes;
import com.norroza.online.edu.R;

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
        private int localSignType;
        private int studentStatusInformation;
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

        /**
         * The string resource naming signStatus, with the codes the sign-in detail tabs use:
         * 1 signed, 2 abnormal, 3 not signed, 4 absent, 5 on leave, 6 late, 7 left early.
         */
        @StringRes
        public int getSignStatusStr() {
            switch (signStatus) {
                case 1:
                    return R.string.已签;
                case 2:
                    return R.string.异常;
                case 4:
                    return R.string.旷课;
                case 5:
                    return R.string.请假;
                case 6:
                    return R.string.迟到;
                case 7:
                    return R.string.早退;
                default:
                    return R.string.未签;
            }
        }
    
        /**
         * The string resource naming studentStatusInformation (1 reading, 2 out of school, 3 army,
         * 4 internship, 5 keeps the school roll, 6 suspended, 7 dropped out, 8 expelled, 9 went on
         * to further study, 10 transferred, 11 graduated).
         */
        @StringRes
        public int getStudentStatusInformationStr() {
            switch (studentStatusInformation) {
                case 2:
                    return R.string.outOfSchool;
                case 3:
                    return R.string.joinTheArmy;
                case 4:
                    return R.string.internship;
                case 5:
                    return R.string.stayInSchoolRoll;
                case 6:
                    return R.string.isLeave;
                case 7:
                    return R.string.dropOut;
                case 8:
                    return R.string.expel;
                case 9:
                    return R.string.升学;
                case 10:
                    return R.string.转学;
                case 11:
                    return R.string.毕业;
                default:
                    return R.string.onReading;
            }
        }
    }
}
