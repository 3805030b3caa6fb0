package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A question-and-answer category with its sub-categories.
 */
public class QAItem {
    private String name;
    private ArrayList<CategoryBean> category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CategoryBean> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<CategoryBean> category) {
        this.category = category;
    }

    public static class CategoryBean {
        private int id;
        private int parentId;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
