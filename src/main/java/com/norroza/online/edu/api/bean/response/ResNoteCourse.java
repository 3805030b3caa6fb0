package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of the user's course notes.
 */
public class ResNoteCourse {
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
        private int courseId;
        private int subjectId;
        private int videoId;
        private String subjectName;
        private String teacherName;
        private String grantTeacher;
        private String courseImageUrl;
        private String subjectProgress;
        private String totalSubject;
        private String notes;
        private String notePoint;
        private String createTime;
        private boolean select;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getGrantTeacher() {
            return grantTeacher;
        }

        public void setGrantTeacher(String grantTeacher) {
            this.grantTeacher = grantTeacher;
        }

        public String getCourseImageUrl() {
            return courseImageUrl;
        }

        public void setCourseImageUrl(String courseImageUrl) {
            this.courseImageUrl = courseImageUrl;
        }

        public String getSubjectProgress() {
            return subjectProgress;
        }

        public void setSubjectProgress(String subjectProgress) {
            this.subjectProgress = subjectProgress;
        }

        public String getTotalSubject() {
            return totalSubject;
        }

        public void setTotalSubject(String totalSubject) {
            this.totalSubject = totalSubject;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getNotePoint() {
            return notePoint;
        }

        public void setNotePoint(String notePoint) {
            this.notePoint = notePoint;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
