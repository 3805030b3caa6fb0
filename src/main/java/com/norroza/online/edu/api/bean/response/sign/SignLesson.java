package com.norroza.online.edu.api.bean.response.sign;

import java.util.ArrayList;

/**
 * A lesson with its classes, for the sign-in record filter.
 */
public class SignLesson {
    private int courseOfflineId;
    private String courseName;
    private String tag;
    private boolean isSelect;
    private ArrayList<ClassDTOListBean> classDTOList;

    public int getCourseOfflineId() {
        return courseOfflineId;
    }

    public void setCourseOfflineId(int courseOfflineId) {
        this.courseOfflineId = courseOfflineId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public ArrayList<ClassDTOListBean> getClassDTOList() {
        return classDTOList;
    }

    public void setClassDTOList(ArrayList<ClassDTOListBean> classDTOList) {
        this.classDTOList = classDTOList;
    }

    public static class ClassDTOListBean {
        private int classId;
        private String className;
        private boolean isSelect;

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

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }
    }
}
