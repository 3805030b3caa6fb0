package com.norroza.online.edu.api.bean.response.net_edu;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.BaseCourse;

/**
 * A major of a column with its first courses.
 */
public class ColumnMajor {
    private int courseNum;
    private CategoryInfo categoryInfo;
    private PicUrl picUrl;
    private ArrayList<BaseCourse> courseDetails;

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public PicUrl getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(PicUrl picUrl) {
        this.picUrl = picUrl;
    }

    public ArrayList<BaseCourse> getCourseDetails() {
        return courseDetails;
    }

    public void setCourseDetails(ArrayList<BaseCourse> courseDetails) {
        this.courseDetails = courseDetails;
    }

    public static class CategoryInfo {
        private int id;
        private String name;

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
    }

    public static class PicUrl {
        private String appUrl;

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }
    }
}
