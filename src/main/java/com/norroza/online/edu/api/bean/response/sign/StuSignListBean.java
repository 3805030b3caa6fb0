/*
 * Holds one entry of a student's sign list: class, course, faculty, room, teacher and student
 * names, the sign's batch and ids, mode, type and status codes, the location and radius, the photo
 * rule, and creation and sign times as text. Each accessor touches only its own field, except
 * getCourseName and getRoom, which turn a stored null into an empty string. No field is derived
 * from another and no code value is checked.
 */
package com.norroza.online.edu.api.bean.response.sign;

//学生签到列表项对象
public class StuSignListBean {

    private int classId;
    private String className;
    private String courseName;
    /**
     * createTime and studentSignTime are kept as Strings and never parsed here, unlike
     * StuSignResultBean, which holds studentSignTime as a long.
     */
    private String createTime;
    /**
     * An int here, while StuSignResultBean carries errorType as a comma-separated String, so the
     * two cannot be assigned to each other directly.
     */
    private int errorType;
    private String facultyName;
    private double latitude;
    private double longitude;
    private int needPhoto;//是否需要拍照 0-否 1 是
    private int offlineCourseId;
    /**
     * An int here but a float in SignDetail, so moving a SignDetail radius into this field needs a
     * cast that drops any fraction, turning 50.7f into 50.
     */
    private int radius;
    private String room;
    private int signBatchId;
    private int signId;
    private int signMode;
    private String signName;
    /**
     * An unset status keeps the int default 0, which by the codes on this line reads as not signed
     * rather than as unknown.
     */
    private int signStatus;//签到状态 0 未签到 1 签到成功 2 签到失败 3 待签到
    private int signType;//签到类型 2 公开课签到
    private String studentName;
    private String studentSignTime;
    /**
     * An absent teacher id reads as 0.
     */
    private int teacherId;
    private String teacherName;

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

    public String getCourseName() {
        // Null becomes an empty string and is stored, so this never returns null; getRoom does the
        // same, while the other String getters may return null.
        if (courseName == null) courseName = "";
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

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(int needPhoto) {
        this.needPhoto = needPhoto;
    }

    public int getOfflineCourseId() {
        return offlineCourseId;
    }

    public void setOfflineCourseId(int offlineCourseId) {
        this.offlineCourseId = offlineCourseId;
    }

    public String getRoom() {
        if (room == null) room = "";
        return room;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getSignBatchId() {
        return signBatchId;
    }

    public void setSignBatchId(int signBatchId) {
        this.signBatchId = signBatchId;
    }

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentSignTime() {
        return studentSignTime;
    }

    public void setStudentSignTime(String studentSignTime) {
        this.studentSignTime = studentSignTime;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
