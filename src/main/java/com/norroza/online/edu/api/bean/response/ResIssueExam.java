package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of exams the teacher has created.
 */
public class ResIssueExam {
    private ArrayList<IssueExam> list;
    private boolean hasNextPage;

    public ArrayList<IssueExam> getList() {
        return list;
    }

    public void setList(ArrayList<IssueExam> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class IssueExam {
        private int id;
        private String name;
        private String courseName;
        private String createTime;
        private String startTime;
        private String deadline;
        private long time;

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

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
