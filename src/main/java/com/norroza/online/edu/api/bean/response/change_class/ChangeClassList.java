package com.norroza.online.edu.api.bean.response.change_class;

/**
 * A class change of a student, with the classes before and after.
 */
public class ChangeClassList {
    private int id;
    private int userId;
    private String username;
    private String userPhone;
    private String number;
    private int studentStatusInformation;
    private float owedMoney;
    private String description;
    private long createTime;
    private int checkStatus;
    private int beforeCheckStatus;
    private int afterCheckStatus;
    private int beforeClassId;
    private long beforeUserId;
    private long afterUserId;
    private String beforeUsername;
    private String afterUsername;
    private Long beforeSubstituteUserId;
    private Long afterSubstituteUserId;
    private ClassInfo beforeClassInfo;
    private ClassInfo afterClassInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStudentStatusInformation() {
        return studentStatusInformation;
    }

    public void setStudentStatusInformation(int studentStatusInformation) {
        this.studentStatusInformation = studentStatusInformation;
    }

    public float getOwedMoney() {
        return owedMoney;
    }

    public void setOwedMoney(float owedMoney) {
        this.owedMoney = owedMoney;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getBeforeCheckStatus() {
        return beforeCheckStatus;
    }

    public void setBeforeCheckStatus(int beforeCheckStatus) {
        this.beforeCheckStatus = beforeCheckStatus;
    }

    public int getAfterCheckStatus() {
        return afterCheckStatus;
    }

    public void setAfterCheckStatus(int afterCheckStatus) {
        this.afterCheckStatus = afterCheckStatus;
    }

    public int getBeforeClassId() {
        return beforeClassId;
    }

    public void setBeforeClassId(int beforeClassId) {
        this.beforeClassId = beforeClassId;
    }

    public long getBeforeUserId() {
        return beforeUserId;
    }

    public void setBeforeUserId(long beforeUserId) {
        this.beforeUserId = beforeUserId;
    }

    public long getAfterUserId() {
        return afterUserId;
    }

    public void setAfterUserId(long afterUserId) {
        this.afterUserId = afterUserId;
    }

    public String getBeforeUsername() {
        return beforeUsername;
    }

    public void setBeforeUsername(String beforeUsername) {
        this.beforeUsername = beforeUsername;
    }

    public String getAfterUsername() {
        return afterUsername;
    }

    public void setAfterUsername(String afterUsername) {
        this.afterUsername = afterUsername;
    }

    public Long getBeforeSubstituteUserId() {
        return beforeSubstituteUserId;
    }

    public void setBeforeSubstituteUserId(Long beforeSubstituteUserId) {
        this.beforeSubstituteUserId = beforeSubstituteUserId;
    }

    public Long getAfterSubstituteUserId() {
        return afterSubstituteUserId;
    }

    public void setAfterSubstituteUserId(Long afterSubstituteUserId) {
        this.afterSubstituteUserId = afterSubstituteUserId;
    }

    public ClassInfo getBeforeClassInfo() {
        return beforeClassInfo;
    }

    public void setBeforeClassInfo(ClassInfo beforeClassInfo) {
        this.beforeClassInfo = beforeClassInfo;
    }

    public ClassInfo getAfterClassInfo() {
        return afterClassInfo;
    }

    public void setAfterClassInfo(ClassInfo afterClassInfo) {
        this.afterClassInfo = afterClassInfo;
    }

    public static class ClassInfo {
        private String name;
        private String schoolName;
        private String departmentName;
        private String majorName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public String getMajorName() {
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }
    }
}
