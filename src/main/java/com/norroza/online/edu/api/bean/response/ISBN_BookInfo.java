package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A book found by its ISBN with its table of contents.
 */
public class ISBN_BookInfo {
    private int id;
    private String name;
    private String imgUrl;
    private String description;
    private int courseWareId;
    private String courseWareName;
    private ArrayList<TreeBookDTOListBean> treeBookDTOList;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCourseWareId() {
        return courseWareId;
    }

    public void setCourseWareId(int courseWareId) {
        this.courseWareId = courseWareId;
    }

    public String getCourseWareName() {
        return courseWareName;
    }

    public void setCourseWareName(String courseWareName) {
        this.courseWareName = courseWareName;
    }

    public ArrayList<TreeBookDTOListBean> getTreeBookDTOList() {
        return treeBookDTOList;
    }

    public void setTreeBookDTOList(ArrayList<TreeBookDTOListBean> treeBookDTOList) {
        this.treeBookDTOList = treeBookDTOList;
    }

    public static class TreeBookDTOListBean {
        private String name;
        private String source;
        private String courseRelationId;
        private ArrayList<TreeBookDTOListBean> treeBookList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getCourseRelationId() {
            return courseRelationId;
        }

        public void setCourseRelationId(String courseRelationId) {
            this.courseRelationId = courseRelationId;
        }

        public ArrayList<TreeBookDTOListBean> getTreeBookList() {
            return treeBookList;
        }

        public void setTreeBookList(ArrayList<TreeBookDTOListBean> treeBookList) {
            this.treeBookList = treeBookList;
        }
    }
}
