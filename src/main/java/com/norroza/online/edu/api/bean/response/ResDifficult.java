package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of difficult points students raised on courses.
 */
public class ResDifficult {
    private ArrayList<Difficult> list;
    private boolean hasNextPage;

    public ArrayList<Difficult> getList() {
        return list;
    }

    public void setList(ArrayList<Difficult> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class Difficult {
        private int id;
        private long userId;
        private String userName;
        private String avatar;
        private int courseId;
        private int subjectId;
        private int subjectIndex;
        private String answerPoint;
        private String content;
        private String createTime;
        private BaseCourse course;
        private ArrayList<Comments> subjectAnswerDTOList;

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

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        public int getSubjectIndex() {
            return subjectIndex;
        }

        public void setSubjectIndex(int subjectIndex) {
            this.subjectIndex = subjectIndex;
        }

        public String getAnswerPoint() {
            return answerPoint;
        }

        public void setAnswerPoint(String answerPoint) {
            this.answerPoint = answerPoint;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public BaseCourse getCourse() {
            return course;
        }

        public void setCourse(BaseCourse course) {
            this.course = course;
        }

        public ArrayList<Comments> getSubjectAnswerDTOList() {
            return subjectAnswerDTOList;
        }

        public void setSubjectAnswerDTOList(ArrayList<Comments> subjectAnswerDTOList) {
            this.subjectAnswerDTOList = subjectAnswerDTOList;
        }
    }
}
