package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A school of the teacher with the classes they teach there.
 */
public class ResTeachClass {
    private int classCount;
    private ArrayList<TeachClass> classItemDTOList;

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public ArrayList<TeachClass> getClassItemDTOList() {
        return classItemDTOList;
    }

    public void setClassItemDTOList(ArrayList<TeachClass> classItemDTOList) {
        this.classItemDTOList = classItemDTOList;
    }

    /**
     * A class the teacher teaches or looks after.
     */
    public static class TeachClass {
        private int id;
        private String name;
        private int schoolId;
        private String schoolName;
        private int departmentId;
        private String departmentName;
        private int majorId;
        private String majorName;
        private int classType;
        private int classStudentCount;
        private int readingCount;
        private boolean isInstructor;
        private boolean isProduceAuthorizationCode;
        private int isGraduated;
        private boolean isCheck;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public int getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(int departmentId) {
            this.departmentId = departmentId;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public int getMajorId() {
            return majorId;
        }

        public void setMajorId(int majorId) {
            this.majorId = majorId;
        }

        public String getMajorName() {
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public int getClassStudentCount() {
            return classStudentCount;
        }

        public void setClassStudentCount(int classStudentCount) {
            this.classStudentCount = classStudentCount;
        }

        public int getReadingCount() {
            return readingCount;
        }

        public void setReadingCount(int readingCount) {
            this.readingCount = readingCount;
        }

        public boolean isInstructor() {
            return isInstructor;
        }

        public void setInstructor(boolean isInstructor) {
            this.isInstructor = isInstructor;
        }

        public boolean isProduceAuthorizationCode() {
            return isProduceAuthorizationCode;
        }

        public void setProduceAuthorizationCode(boolean isProduceAuthorizationCode) {
            this.isProduceAuthorizationCode = isProduceAuthorizationCode;
        }

        public int getIsGraduated() {
            return isGraduated;
        }

        public void setIsGraduated(int isGraduated) {
            this.isGraduated = isGraduated;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }
    }
}
