package com.norroza.online.edu.api.bean.response.student_careful;

import java.util.ArrayList;

/**
 * A student-care task: a talk with a student, its records, files and risk assessment.
 */
public class CarefulTask {
    private int id;
    private String taskId;
    private int taskType;
    private int taskSource;
    private String taskDeadline;
    private String communicateReason;
    private int communicationType;
    private int communicationWay;
    private int communicationState;
    private int c_type;
    private int c_mode;
    private int studentId;
    private String studentName;
    private String studentPhone;
    private int universityId;
    private int facultyId;
    private String facultyName;
    private int majorId;
    private String majorName;
    private int classId;
    private String className;
    private String createTime;
    private String startTime;
    private String endTime;
    private String briefDescription;
    private String measure;
    private Integer riskType;
    private ArrayList<String> riskAssessmentList;
    private String nextDeadline;
    private long recordingTotalTime;
    private ArrayList<AccessoryInfoListBean> imageInfoList = new ArrayList<>();
    private ArrayList<AccessoryInfoListBean> audioInfoList = new ArrayList<>();
    private ArrayList<AccessoryInfoListBean> videoInfoList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskSource() {
        return taskSource;
    }

    public void setTaskSource(int taskSource) {
        this.taskSource = taskSource;
    }

    public String getTaskDeadline() {
        return taskDeadline;
    }

    public void setTaskDeadline(String taskDeadline) {
        this.taskDeadline = taskDeadline;
    }

    public String getCommunicateReason() {
        return communicateReason;
    }

    public void setCommunicateReason(String communicateReason) {
        this.communicateReason = communicateReason;
    }

    public int getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(int communicationType) {
        this.communicationType = communicationType;
    }

    public int getCommunicationWay() {
        return communicationWay;
    }

    public void setCommunicationWay(int communicationWay) {
        this.communicationWay = communicationWay;
    }

    public int getCommunicationState() {
        return communicationState;
    }

    public void setCommunicationState(int communicationState) {
        this.communicationState = communicationState;
    }

    public int getC_type() {
        return c_type;
    }

    public void setC_type(int c_type) {
        this.c_type = c_type;
    }

    public int getC_mode() {
        return c_mode;
    }

    public void setC_mode(int c_mode) {
        this.c_mode = c_mode;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public int getFacultyId() {
        return facultyId;
    }

    public void setFacultyId(int facultyId) {
        this.facultyId = facultyId;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public int getMajorId() {
        return majorId;
    }

    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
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

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Integer getRiskType() {
        return riskType;
    }

    public void setRiskType(Integer riskType) {
        this.riskType = riskType;
    }

    public ArrayList<String> getRiskAssessmentList() {
        return riskAssessmentList;
    }

    public void setRiskAssessmentList(ArrayList<String> riskAssessmentList) {
        this.riskAssessmentList = riskAssessmentList;
    }

    public String getNextDeadline() {
        return nextDeadline;
    }

    public void setNextDeadline(String nextDeadline) {
        this.nextDeadline = nextDeadline;
    }

    public long getRecordingTotalTime() {
        return recordingTotalTime;
    }

    public void setRecordingTotalTime(long recordingTotalTime) {
        this.recordingTotalTime = recordingTotalTime;
    }

    public ArrayList<AccessoryInfoListBean> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<AccessoryInfoListBean> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<AccessoryInfoListBean> getAudioInfoList() {
        return audioInfoList;
    }

    public void setAudioInfoList(ArrayList<AccessoryInfoListBean> audioInfoList) {
        this.audioInfoList = audioInfoList;
    }

    public ArrayList<AccessoryInfoListBean> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(ArrayList<AccessoryInfoListBean> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    /**
     * A picture, recording or video attached to the task.
     */
    public static class AccessoryInfoListBean {
        private String taskId;
        private String name;
        private String url;
        private int type;
        private int sort;
        private String duration;
        private long length;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }
    }
}
