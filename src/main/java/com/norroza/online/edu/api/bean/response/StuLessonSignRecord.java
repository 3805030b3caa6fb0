package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A student's sign-in record for one lesson, with each sign of it.
 */
public class StuLessonSignRecord {
    private String date;
    private int timeDay;
    private String times;
    private String courseName;
    private String room;
    private int signStatus;
    private ArrayList<RecordDTOListBean> studentCourseSignRecordDTOList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(int timeDay) {
        this.timeDay = timeDay;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public ArrayList<RecordDTOListBean> getStudentCourseSignRecordDTOList() {
        return studentCourseSignRecordDTOList;
    }

    public void setStudentCourseSignRecordDTOList(ArrayList<RecordDTOListBean> studentCourseSignRecordDTOList) {
        this.studentCourseSignRecordDTOList = studentCourseSignRecordDTOList;
    }

    public static class RecordDTOListBean {
        private String signTimeStr;
        private String signCount;
        private String errorType;

        public String getSignTimeStr() {
            return signTimeStr;
        }

        public void setSignTimeStr(String signTimeStr) {
            this.signTimeStr = signTimeStr;
        }

        public String getSignCount() {
            return signCount;
        }

        public void setSignCount(String signCount) {
            this.signCount = signCount;
        }

        public String getErrorType() {
            return errorType;
        }

        public void setErrorType(String errorType) {
            this.errorType = errorType;
        }
    }
}
