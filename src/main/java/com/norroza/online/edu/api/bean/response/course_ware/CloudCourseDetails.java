package com.norroza.online.edu.api.bean.response.course_ware;

import java.util.ArrayList;

/**
 * A cloud course book with its sections and videos.
 */
public class CloudCourseDetails {
    private String courseName;
    private String imgUrl;
    private String isbn;
    private ArrayList<SuffixesBean> suffixes;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public ArrayList<SuffixesBean> getSuffixes() {
        return suffixes;
    }

    public void setSuffixes(ArrayList<SuffixesBean> suffixes) {
        this.suffixes = suffixes;
    }

    public static class SuffixesBean {
        private String name;
        private ArrayList<VideosBean> videos;
        private ArrayList<SuffixesBean> sublist;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<VideosBean> getVideos() {
            return videos;
        }

        public void setVideos(ArrayList<VideosBean> videos) {
            this.videos = videos;
        }

        public ArrayList<SuffixesBean> getSublist() {
            return sublist;
        }

        public void setSublist(ArrayList<SuffixesBean> sublist) {
            this.sublist = sublist;
        }

        public static class VideosBean {
            private String videoId;
            private String videoName;
            private boolean isSelect;

            public String getVideoId() {
                return videoId;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getVideoName() {
                return videoName;
            }

            public void setVideoName(String videoName) {
                this.videoName = videoName;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean isSelect) {
                this.isSelect = isSelect;
            }
        }
    }
}
