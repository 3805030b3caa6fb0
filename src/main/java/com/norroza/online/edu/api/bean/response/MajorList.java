package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * One university with its faculties and their majors, as the major list loads them.
 */
public class MajorList {
    private String label;
    private ArrayList<Faculty> children;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Faculty> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Faculty> children) {
        this.children = children;
    }

    /**
     * A faculty of the university with its majors.
     */
    public static class Faculty {
        private String label;
        private ArrayList<Major> children;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public ArrayList<Major> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<Major> children) {
            this.children = children;
        }
    }
}
