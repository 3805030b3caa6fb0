package com.norroza.online.edu.api.bean.response.psychological_test;

import java.util.ArrayList;

/**
 * A page of classes' psychological tests.
 */
public class ResClassPsychological_Test {
    private ArrayList<TestList> list;
    private boolean hasNextPage;

    public ArrayList<TestList> getList() {
        return list;
    }

    public void setList(ArrayList<TestList> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class TestList {
        private int id;
        private String classesName;
        private String createTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
