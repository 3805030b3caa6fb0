package com.norroza.online.edu.api.bean.response;

/**
 * A question-and-answer category tree entry.
 */
public class QAItem {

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
