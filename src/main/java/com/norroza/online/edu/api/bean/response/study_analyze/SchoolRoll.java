package com.norroza.online.edu.api.bean.response.study_analyze;

import java.util.ArrayList;

/**
 * A student's school roll with every class they belong to.
 */
public class SchoolRoll {
    private String name;
    private int sex;
    private String nation;
    private String birthday;
    private String card;
    private String avatar;
    private String phone;
    private ArrayList<Classes> classes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<Classes> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<Classes> classes) {
        this.classes = classes;
    }

    public static class Classes {
        private int classId;
        private String schoolName;
        private String departmentName;
        private String majorName;
        private String className;
        private String number;
        private int studentStatusInformation;
        private String entranceTime;
        private int educationalLevel;
        private int educationalSystem;
        private String leavingSchoolTime;
        private String learningForm;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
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

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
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

        public String getEntranceTime() {
            return entranceTime;
        }

        public void setEntranceTime(String entranceTime) {
            this.entranceTime = entranceTime;
        }

        public int getEducationalLevel() {
            return educationalLevel;
        }

        public void setEducationalLevel(int educationalLevel) {
            this.educationalLevel = educationalLevel;
        }

        public int getEducationalSystem() {
            return educationalSystem;
        }

        public void setEducationalSystem(int educationalSystem) {
            this.educationalSystem = educationalSystem;
        }

        public String getLeavingSchoolTime() {
            return leavingSchoolTime;
        }

        public void setLeavingSchoolTime(String leavingSchoolTime) {
            this.leavingSchoolTime = leavingSchoolTime;
        }

        public String getLearningForm() {
            return learningForm;
        }

        public void setLearningForm(String learningForm) {
            this.learningForm = learningForm;
        }
    }
}
