package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * The logged-in user's account data with the classes (colleges) they belong to.
 */
public class UserAllInfo {
    private UserInfo userBaseDetailInfoDTO;
    private ArrayList<ClassInfo> userCollegeInfoDTO;

    public UserInfo getUserBaseDetailInfoDTO() {
        return userBaseDetailInfoDTO;
    }

    public void setUserBaseDetailInfoDTO(UserInfo userBaseDetailInfoDTO) {
        this.userBaseDetailInfoDTO = userBaseDetailInfoDTO;
    }

    public ArrayList<ClassInfo> getUserCollegeInfoDTO() {
        return userCollegeInfoDTO;
    }

    public void setUserCollegeInfoDTO(ArrayList<ClassInfo> userCollegeInfoDTO) {
        this.userCollegeInfoDTO = userCollegeInfoDTO;
    }

    /**
     * A class the user belongs to, with its school, faculty and major.
     */
    public static class ClassInfo {
        private int classId;
        private int studentStatusInformation;
        private int classType;
        private int departmentId;
        private int majorId;
        private String className;
        private int schoolId;
        private String schoolName;
        private int universityId;
        private String universityName;
        private String departmentName;
        private String majorName;
        private String number;
        private int collegeType;
        private int dataType;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getStudentStatusInformation() {
            return studentStatusInformation;
        }

        public void setStudentStatusInformation(int studentStatusInformation) {
            this.studentStatusInformation = studentStatusInformation;
        }

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public int getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(int departmentId) {
            this.departmentId = departmentId;
        }

        public int getMajorId() {
            return majorId;
        }

        public void setMajorId(int majorId) {
            this.majorId = majorId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public int getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(int schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public int getUniversityId() {
            return universityId;
        }

        public void setUniversityId(int universityId) {
            this.universityId = universityId;
        }

        public String getUniversityName() {
            return universityName;
        }

        public void setUniversityName(String universityName) {
            this.universityName = universityName;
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

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getCollegeType() {
            return collegeType;
        }

        public void setCollegeType(int collegeType) {
            this.collegeType = collegeType;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }
}
