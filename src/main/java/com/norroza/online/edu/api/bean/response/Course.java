package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A chapter of a course with its subjects.
 */
public class Course {
    private String name;
    private ArrayList<SubjectDTOListBean> subjectDTOList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SubjectDTOListBean> getSubjectDTOList() {
        return subjectDTOList;
    }

    public void setSubjectDTOList(ArrayList<SubjectDTOListBean> subjectDTOList) {
        this.subjectDTOList = subjectDTOList;
    }

    /**
     * A subject (section) of a chapter with its points.
     */
    public static class SubjectDTOListBean {
        private String name;
        private int isFree;
        private int isJoin;
        private boolean select;
        private ArrayList<SubjectPointListBean> subjectPointList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIsFree() {
            return isFree;
        }

        public void setIsFree(int isFree) {
            this.isFree = isFree;
        }

        public int getIsJoin() {
            return isJoin;
        }

        public void setIsJoin(int isJoin) {
            this.isJoin = isJoin;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public ArrayList<SubjectPointListBean> getSubjectPointList() {
            return subjectPointList;
        }

        public void setSubjectPointList(ArrayList<SubjectPointListBean> subjectPointList) {
            this.subjectPointList = subjectPointList;
        }

        /**
         * A point of a subject with its videos.
         */
        public static class SubjectPointListBean {
            private String name;
            private int videoId;
            private int subjectId;
            private boolean select;
            private ArrayList<VideoDetail> pointVideos;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getVideoId() {
                return videoId;
            }

            public void setVideoId(int videoId) {
                this.videoId = videoId;
            }

            public int getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(int subjectId) {
                this.subjectId = subjectId;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public ArrayList<VideoDetail> getPointVideos() {
                return pointVideos;
            }

            public void setPointVideos(ArrayList<VideoDetail> pointVideos) {
                this.pointVideos = pointVideos;
            }
        }
    }
}
