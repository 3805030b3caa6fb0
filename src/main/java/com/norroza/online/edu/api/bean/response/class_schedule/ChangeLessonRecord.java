/*
 * Holds one lesson-change request as plain mutable state. It has a block of record-level scalars,
 * two parallel groups of source-side and target-side scheduling fields, and two nested timetable
 * beans carrying the full timetable entry for each side. Every accessor reads or writes one field
 * directly, with no validation, conversion or derived value, so whatever is written through a
 * setter is read back unchanged. No method depends on another having been called first. Fields
 * that are never set keep Java defaults: 0 for ints, null for Strings and for the nested beans.
 */
package com.norroza.online.edu.api.bean.response.class_schedule;

/**
 * Instances are mutable through every setter and carry no synchronization, so one instance written
 * from several threads has no ordering guarantees of its own.
 */
public class ChangeLessonRecord {

    /**
     * Numeric codes such as this one are stored exactly as given. The class defines no constants
     * or range checks, so the meaning of each value lives outside this code. An unset field reads
     * as 0, which cannot be told apart from an explicit 0.
     */
    private int applyStatus;
    /**
     * Times and dates throughout this class are raw Strings that are never parsed, so their format
     * is whatever the producer supplied. An unset one reads as null, not as an empty string.
     */
    private String applyTime;
    /**
     * applyType follows the same rule as applyStatus: any int is accepted, and a default 0 looks
     * the same as a deliberate 0.
     */
    private int applyType;
    private String content;
    private String createTime;
    /**
     * Because id is a primitive int, a record whose id was never set reports 0, and callers that
     * key on it cannot distinguish a missing id from a real 0.
     */
    private int id;
    private String reason;
    private String sourceAvatar;
    /**
     * The nested bean and sourceClassTimetableId below are independent fields. Nothing requires
     * sourceClassTimetable.getId() to equal sourceClassTimetableId, and either may be set without
     * the other, so code that reads one should not assume the other matches.
     */
    private SourceClassTimetableBean sourceClassTimetable;
    private int sourceClassTimetableId;
    /**
     * The source-side fields from here through sourceWeek mirror the target-side fields further
     * down. The two groups are set independently, and no code here checks that they differ from
     * each other or agree with their timetable beans.
     */
    private String sourceDate;
    private int sourceDay;
    private int sourceSection;
    private String sourceTeacherName;
    private int sourceWeek;
    private String targetAvatar;
    /**
     * Typed as TargetClassTimetableBean rather than SourceClassTimetableBean, even though both
     * nested classes declare the same fields. A source entry therefore cannot be assigned here; it
     * has to be copied across field by field.
     */
    private TargetClassTimetableBean targetClassTimetable;
    private int targetClassTimetableId;
    private String targetDate;
    private int targetDay;
    private int targetSection;
    private String targetTeacherName;
    /**
     * targetUserAgree is an int, not a boolean, and is stored without conversion, so any mapping
     * of its values is done by callers.
     */
    private int targetUserAgree;
    private int targetWeek;
    /**
     * termId is set and read on its own and is not tied to semester or semesterId inside either
     * nested timetable bean; nothing here compares them.
     */
    private int termId;

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSourceAvatar() {
        return sourceAvatar;
    }

    public void setSourceAvatar(String sourceAvatar) {
        this.sourceAvatar = sourceAvatar;
    }

    /**
     * Returns the stored reference itself, not a copy, so changes made through the returned bean
     * show up in this record. Returns null until setSourceClassTimetable has been called with a
     * bean.
     */
    public SourceClassTimetableBean getSourceClassTimetable() {
        return sourceClassTimetable;
    }

    /**
     * Stores the caller's reference directly, so this record and the caller share one bean
     * afterwards. Passing null clears it and does not touch sourceClassTimetableId.
     */
    public void setSourceClassTimetable(SourceClassTimetableBean sourceClassTimetable) {
        this.sourceClassTimetable = sourceClassTimetable;
    }

    public int getSourceClassTimetableId() {
        return sourceClassTimetableId;
    }

    public void setSourceClassTimetableId(int sourceClassTimetableId) {
        this.sourceClassTimetableId = sourceClassTimetableId;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public int getSourceDay() {
        return sourceDay;
    }

    public void setSourceDay(int sourceDay) {
        this.sourceDay = sourceDay;
    }

    public int getSourceSection() {
        return sourceSection;
    }

    public void setSourceSection(int sourceSection) {
        this.sourceSection = sourceSection;
    }

    public String getSourceTeacherName() {
        return sourceTeacherName;
    }

    public void setSourceTeacherName(String sourceTeacherName) {
        this.sourceTeacherName = sourceTeacherName;
    }

    public int getSourceWeek() {
        return sourceWeek;
    }

    public void setSourceWeek(int sourceWeek) {
        this.sourceWeek = sourceWeek;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    /**
     * Same sharing rule as the source-side accessor: the bean returned is the live one held by
     * this record, or null if none was set.
     */
    public TargetClassTimetableBean getTargetClassTimetable() {
        return targetClassTimetable;
    }

    /**
     * Assigns the reference without copying and leaves targetClassTimetableId as it was, so the
     * two can drift apart if only one is updated.
     */
    public void setTargetClassTimetable(TargetClassTimetableBean targetClassTimetable) {
        this.targetClassTimetable = targetClassTimetable;
    }

    public int getTargetClassTimetableId() {
        return targetClassTimetableId;
    }

    public void setTargetClassTimetableId(int targetClassTimetableId) {
        this.targetClassTimetableId = targetClassTimetableId;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public int getTargetDay() {
        return targetDay;
    }

    public void setTargetDay(int targetDay) {
        this.targetDay = targetDay;
    }

    public int getTargetSection() {
        return targetSection;
    }

    public void setTargetSection(int targetSection) {
        this.targetSection = targetSection;
    }

    public String getTargetTeacherName() {
        return targetTeacherName;
    }

    public void setTargetTeacherName(String targetTeacherName) {
        this.targetTeacherName = targetTeacherName;
    }

    public int getTargetUserAgree() {
        return targetUserAgree;
    }

    public void setTargetUserAgree(int targetUserAgree) {
        this.targetUserAgree = targetUserAgree;
    }

    public int getTargetWeek() {
        return targetWeek;
    }

    public void setTargetWeek(int targetWeek) {
        this.targetWeek = targetWeek;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    /**
     * Static nested class, so it can be created without an outer ChangeLessonRecord instance. It
     * holds one timetable entry for the source side, using the same plain getter and setter
     * pattern as the outer class.
     */
    public static class SourceClassTimetableBean {

        private int classesId;
        private String classesName;
        private int courseOfflineId;
        private String courseOfflineName;
        private String courseOfflineTeacher;
        private String createTime;
        /**
         * dayWeek, timeDay, times, weekNumber and suspend are unbounded ints. Any correspondence
         * with the outer sourceDay, sourceSection or sourceWeek is not enforced here, so the bean
         * and the outer fields may disagree.
         */
        private int dayWeek;
        private String endDay;
        private String endTimeDay;
        /**
         * This id is separate from both the outer record's id and sourceClassTimetableId, and the
         * class never compares them.
         */
        private int id;
        /**
         * majorLearingId keeps this spelling in its getter and setter names. Renaming the field
         * means renaming both accessors, and doing the same in TargetClassTimetableBean, to keep
         * the two nested classes aligned.
         */
        private int majorLearingId;
        private int restDetailId;
        private String room;
        private int semester;
        private int semesterId;
        /**
         * startDay, endDay, startTimeDay and endTimeDay are unparsed Strings, so no ordering
         * between a start and its end is checked. An end earlier than its start is stored without
         * complaint.
         */
        private String startDay;
        private String startTimeDay;
        private int suspend;
        private int teachTaskCourseId;
        private String teacher;
        private int timeDay;
        private int times;
        private String updateTime;
        /**
         * userId is held per timetable entry. Nothing relates it to the teacher name Strings in
         * the outer record or to the teacher field of this bean.
         */
        private int userId;
        private int weekNumber;

        public int getClassesId() {
            return classesId;
        }

        public void setClassesId(int classesId) {
            this.classesId = classesId;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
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

        public String getCourseOfflineTeacher() {
            return courseOfflineTeacher;
        }

        public void setCourseOfflineTeacher(String courseOfflineTeacher) {
            this.courseOfflineTeacher = courseOfflineTeacher;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDayWeek() {
            return dayWeek;
        }

        public void setDayWeek(int dayWeek) {
            this.dayWeek = dayWeek;
        }

        public String getEndDay() {
            return endDay;
        }

        public void setEndDay(String endDay) {
            this.endDay = endDay;
        }

        public String getEndTimeDay() {
            return endTimeDay;
        }

        public void setEndTimeDay(String endTimeDay) {
            this.endTimeDay = endTimeDay;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMajorLearingId() {
            return majorLearingId;
        }

        public void setMajorLearingId(int majorLearingId) {
            this.majorLearingId = majorLearingId;
        }

        public int getRestDetailId() {
            return restDetailId;
        }

        public void setRestDetailId(int restDetailId) {
            this.restDetailId = restDetailId;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public int getSemester() {
            return semester;
        }

        public void setSemester(int semester) {
            this.semester = semester;
        }

        public int getSemesterId() {
            return semesterId;
        }

        public void setSemesterId(int semesterId) {
            this.semesterId = semesterId;
        }

        public String getStartDay() {
            return startDay;
        }

        public void setStartDay(String startDay) {
            this.startDay = startDay;
        }

        public String getStartTimeDay() {
            return startTimeDay;
        }

        public void setStartTimeDay(String startTimeDay) {
            this.startTimeDay = startTimeDay;
        }

        public int getSuspend() {
            return suspend;
        }

        public void setSuspend(int suspend) {
            this.suspend = suspend;
        }

        public int getTeachTaskCourseId() {
            return teachTaskCourseId;
        }

        public void setTeachTaskCourseId(int teachTaskCourseId) {
            this.teachTaskCourseId = teachTaskCourseId;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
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

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getWeekNumber() {
            return weekNumber;
        }

        public void setWeekNumber(int weekNumber) {
            this.weekNumber = weekNumber;
        }
    }

    /**
     * Field for field the same as SourceClassTimetableBean, but a distinct type with no shared
     * supertype beyond Object. A field added to or removed from one bean must be repeated here to
     * keep the two sides symmetric, and code written against one type cannot accept the other.
     */
    public static class TargetClassTimetableBean {

        private int classesId;
        private String classesName;
        private int courseOfflineId;
        private String courseOfflineName;
        private String courseOfflineTeacher;
        private String createTime;
        private int dayWeek;
        private String endDay;
        private String endTimeDay;
        /**
         * Independent of the outer targetClassTimetableId, just as the source bean's id is
         * independent of sourceClassTimetableId.
         */
        private int id;
        private int majorLearingId;
        private int restDetailId;
        private String room;
        private int semester;
        private int semesterId;
        private String startDay;
        private String startTimeDay;
        /**
         * suspend is an int with no boolean view; a never-set bean reports 0 here like every other
         * int field.
         */
        private int suspend;
        private int teachTaskCourseId;
        private String teacher;
        private int timeDay;
        private int times;
        private String updateTime;
        private int userId;
        private int weekNumber;

        public int getClassesId() {
            return classesId;
        }

        public void setClassesId(int classesId) {
            this.classesId = classesId;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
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

        public String getCourseOfflineTeacher() {
            return courseOfflineTeacher;
        }

        public void setCourseOfflineTeacher(String courseOfflineTeacher) {
            this.courseOfflineTeacher = courseOfflineTeacher;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDayWeek() {
            return dayWeek;
        }

        public void setDayWeek(int dayWeek) {
            this.dayWeek = dayWeek;
        }

        public String getEndDay() {
            return endDay;
        }

        public void setEndDay(String endDay) {
            this.endDay = endDay;
        }

        public String getEndTimeDay() {
            return endTimeDay;
        }

        public void setEndTimeDay(String endTimeDay) {
            this.endTimeDay = endTimeDay;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMajorLearingId() {
            return majorLearingId;
        }

        public void setMajorLearingId(int majorLearingId) {
            this.majorLearingId = majorLearingId;
        }

        public int getRestDetailId() {
            return restDetailId;
        }

        public void setRestDetailId(int restDetailId) {
            this.restDetailId = restDetailId;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public int getSemester() {
            return semester;
        }

        public void setSemester(int semester) {
            this.semester = semester;
        }

        public int getSemesterId() {
            return semesterId;
        }

        public void setSemesterId(int semesterId) {
            this.semesterId = semesterId;
        }

        public String getStartDay() {
            return startDay;
        }

        public void setStartDay(String startDay) {
            this.startDay = startDay;
        }

        public String getStartTimeDay() {
            return startTimeDay;
        }

        public void setStartTimeDay(String startTimeDay) {
            this.startTimeDay = startTimeDay;
        }

        public int getSuspend() {
            return suspend;
        }

        public void setSuspend(int suspend) {
            this.suspend = suspend;
        }

        public int getTeachTaskCourseId() {
            return teachTaskCourseId;
        }

        public void setTeachTaskCourseId(int teachTaskCourseId) {
            this.teachTaskCourseId = teachTaskCourseId;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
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

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getWeekNumber() {
            return weekNumber;
        }

        public void setWeekNumber(int weekNumber) {
            // Like every setter in this class, it assigns without checks, so a zero or negative
            // week number is stored as is.
            this.weekNumber = weekNumber;
        }
    }
}
