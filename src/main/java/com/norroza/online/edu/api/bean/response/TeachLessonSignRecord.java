package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A lesson the teacher started sign-ins for, with each repeated sign.
 */
public class TeachLessonSignRecord {
    private SignCourse signCourse;
    private ArrayList<TeachLessonSignRecord_v2> repeatedlySignCourse;

    public SignCourse getSignCourse() {
        return signCourse;
    }

    public void setSignCourse(SignCourse signCourse) {
        this.signCourse = signCourse;
    }

    public ArrayList<TeachLessonSignRecord_v2> getRepeatedlySignCourse() {
        return repeatedlySignCourse;
    }

    public void setRepeatedlySignCourse(ArrayList<TeachLessonSignRecord_v2> repeatedlySignCourse) {
        this.repeatedlySignCourse = repeatedlySignCourse;
    }

    public static class SignCourse {
        private long startTime;
        private int timeDay;
        private String times;
        private String courseName;
        private String room;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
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
    }

    public static class TeachLessonSignRecord_v2 {
        private long startTime;
        private int timeDay;
        private String signCount;
        private long createTime;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getTimeDay() {
            return timeDay;
        }

        public void setTimeDay(int timeDay) {
            this.timeDay = timeDay;
        }

        public String getSignCount() {
            return signCount;
        }

        public void setSignCount(String signCount) {
            this.signCount = signCount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
