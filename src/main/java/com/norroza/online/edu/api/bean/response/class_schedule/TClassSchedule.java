/*
 * Holds one lesson slot of a class timetable as a mutable bean: course, class, teacher, room and
 * place ids, week and day numbers, text times, and a few extra flag, color and long time fields.
 * Each accessor is a plain read or write, except that getStartTime and getEndTime turn a null
 * field into an empty string and store it, so reading them changes state. Some fields look alike,
 * such as room and schoolPlaceNumber or courseOfflineTeacher and teacherName, yet each is stored
 * on its own and nothing keeps them in step.
 */
package com.norroza.online.edu.api.bean.response.class_schedule;

public class TClassSchedule {

    private int classId;
    private String className;
    private int courseId;
    private int courseOfflineId;
    private String courseOfflineName;
    private int ctSchoolPlaceId;
    private int ctSchoolPlaceTypeId;
    private String ctSchoolPlaceTypeName;
    private int ctTeachTaskCourseId;
    /**
     * currentWeekNumber is an int while weekNumber further down is a String, so comparing them
     * needs a conversion by the caller.
     */
    private int currentWeekNumber;
    /**
     * dateStr is kept as unparsed text; dayWeek and timeDay are separate ints, and nothing here
     * derives them from it.
     */
    private String dateStr;
    private int dayWeek;
    private String endTime;
    private String formatWeekNumber;
    /**
     * A long, unlike the int ids elsewhere in this class, so it can hold values beyond the int
     * range.
     */
    private long id;
    private int phase;
    private int roomNumberUpdateStatus;
    private String schoolPlaceNumber;
    private String startTime;
    private int suspend;
    private int teacherId;
    private String teacherName;
    private String teachingBuilding;
    private int timeDay;
    private int times;
    private int useStatus;
    /**
     * weekNumber is text, and formatWeekNumber is another String set independently; neither is
     * built from the other here.
     */
    private String weekNumber;
    private int weekPeriod;
    private int weekType;

    //连堂课id集合
    private String linkTableIds = "";

    //背景颜色
    private String BackGroudColors = "";
    /**
     * Field named isEnable with accessors isEnable() and setEnable(), so a bean mapper sees the
     * property as enable, not isEnable; isSelect below follows the same pattern and is seen as
     * select.
     */
    private boolean isEnable = false;
    private String room;//教室
    private String courseOfflineTeacher; //授课老师
    /**
     * Boxed Long values starting at 0; the setters accept null, after which the getters return
     * null, and unboxing that result into a long would throw NullPointerException.
     */
    private Long endTimeL = 0l, startTimeL = 0l;
    private boolean isSelect;

    /**
     * Starts as an empty string rather than null, as linkTableIds does, so a fresh instance
     * returns ""; passing null to the setter brings null back. The bean property seen through this
     * getter is backGroudColors, though the field itself starts with a capital letter.
     */
    public String getBackGroudColors() {
        return BackGroudColors;
    }

    public void setBackGroudColors(String backGroudColors) {
        BackGroudColors = backGroudColors;
    }

    public String getLinkTableIds() {
        return linkTableIds;
    }

    public void setLinkTableIds(String linkTableIds) {
        this.linkTableIds = linkTableIds;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getCourseOfflineTeacher() {
        return courseOfflineTeacher;
    }

    public void setCourseOfflineTeacher(String courseOfflineTeacher) {
        this.courseOfflineTeacher = courseOfflineTeacher;
    }

    public Long getStartTimeL() {
        return startTimeL;
    }

    public void setStartTimeL(Long startTimeL) {
        this.startTimeL = startTimeL;
    }

    public Long getEndTimeL() {
        return endTimeL;
    }

    public void setEndTimeL(Long endTimeL) {
        this.endTimeL = endTimeL;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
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

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseOfflineId() {
        return courseOfflineId;
    }

    public void setCourseOfflineId(int courseOfflineId) {
        this.courseOfflineId = courseOfflineId;
    }

    public String getCourseOfflineName() {
        return courseOfflineName;
    }

    public void setCourseOfflineName(String courseOfflineName) {
        this.courseOfflineName = courseOfflineName;
    }

    public int getCtSchoolPlaceId() {
        return ctSchoolPlaceId;
    }

    public void setCtSchoolPlaceId(int ctSchoolPlaceId) {
        this.ctSchoolPlaceId = ctSchoolPlaceId;
    }

    public int getCtSchoolPlaceTypeId() {
        return ctSchoolPlaceTypeId;
    }

    public void setCtSchoolPlaceTypeId(int ctSchoolPlaceTypeId) {
        this.ctSchoolPlaceTypeId = ctSchoolPlaceTypeId;
    }

    public String getCtSchoolPlaceTypeName() {
        return ctSchoolPlaceTypeName;
    }

    public void setCtSchoolPlaceTypeName(String ctSchoolPlaceTypeName) {
        this.ctSchoolPlaceTypeName = ctSchoolPlaceTypeName;
    }

    public int getCtTeachTaskCourseId() {
        return ctTeachTaskCourseId;
    }

    public void setCtTeachTaskCourseId(int ctTeachTaskCourseId) {
        this.ctTeachTaskCourseId = ctTeachTaskCourseId;
    }

    public int getCurrentWeekNumber() {
        return currentWeekNumber;
    }

    public void setCurrentWeekNumber(int currentWeekNumber) {
        this.currentWeekNumber = currentWeekNumber;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getDayWeek() {
        return dayWeek;
    }

    public void setDayWeek(int dayWeek) {
        this.dayWeek = dayWeek;
    }

    /**
     * This getter never returns null: a null field, whether never set or reset by
     * setEndTime(null), is turned into "" and stored before returning.
     */
    public String getEndTime() {
        if (endTime == null)
            endTime = "";

        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFormatWeekNumber() {
        return formatWeekNumber;
    }

    public void setFormatWeekNumber(String formatWeekNumber) {
        this.formatWeekNumber = formatWeekNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getRoomNumberUpdateStatus() {
        return roomNumberUpdateStatus;
    }

    public void setRoomNumberUpdateStatus(int roomNumberUpdateStatus) {
        this.roomNumberUpdateStatus = roomNumberUpdateStatus;
    }

    public String getSchoolPlaceNumber() {
        return schoolPlaceNumber;
    }

    public void setSchoolPlaceNumber(String schoolPlaceNumber) {
        this.schoolPlaceNumber = schoolPlaceNumber;
    }

    /**
     * Same null-to-empty rule as getEndTime, so startTime is never null when read through this
     * getter, though the field itself stays null until the first read.
     */
    public String getStartTime() {
        if (startTime == null)
            startTime = "";

        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getSuspend() {
        return suspend;
    }

    public void setSuspend(int suspend) {
        this.suspend = suspend;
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

    public String getTeachingBuilding() {
        return teachingBuilding;
    }

    public void setTeachingBuilding(String teachingBuilding) {
        this.teachingBuilding = teachingBuilding;
    }

    public int getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(int timeDay) {
        this.timeDay = timeDay;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    public int getWeekPeriod() {
        return weekPeriod;
    }

    public void setWeekPeriod(int weekPeriod) {
        this.weekPeriod = weekPeriod;
    }

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }
}
