package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * The offline timetable of one day.
 */
public class ResTables {
    private String date;
    private ArrayList<Table> details;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Table> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<Table> details) {
        this.details = details;
    }

    public static class Table {
        private String courseName;
        private String room;
        private String times;
        private String teacher;
        private BaseCourse courseOnline;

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

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public BaseCourse getCourseOnline() {
            return courseOnline;
        }

        public void setCourseOnline(BaseCourse courseOnline) {
            this.courseOnline = courseOnline;
        }
    }
}
