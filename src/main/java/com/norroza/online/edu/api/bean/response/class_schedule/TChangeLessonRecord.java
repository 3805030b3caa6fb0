/*
 * Holds one record pairing a source lesson slot with a target lesson slot, plus the request's own
 * status, type, times, text and term, with no logic beyond field access. Every source field has a
 * target twin, and each side carries both a numeric timetable id and an embedded timetable object
 * of its own nested type. Nothing links the two views of a side: the id field and the embedded
 * object's id are set separately and may disagree. No constructor is declared, so a fresh instance
 * holds 0 in each int and null in each String or object.
 */
package com.norroza.online.edu.api.bean.response.class_schedule;

/**
 * Accessors follow the JavaBean get/set naming, so any bean-based mapper sees one property per
 * field under the field's own name, and renaming a field's accessors renames that property.
 */
public class TChangeLessonRecord {
    /**
     * The int fields hold whatever value is set, with no range check; an unset one reads as 0, so
     * a real 0 cannot be told apart from a value that was never supplied.
     */
    private int applyStatus;
    /**
     * Times and dates in this record are kept as Strings exactly as set; no format is parsed or
     * checked here, so ordering or comparing them needs parsing by the caller.
     */
    private String applyTime;
    private int applyType;
    private String content;
    private String createTime;
    /**
     * Record id is an int, unlike the long id in TClassSchedule, so a value above
     * Integer.MAX_VALUE cannot be held here.
     */
    private int id;
    private String reason;
    private String sourceAvatar;
    /**
     * Embedded timetable object for the source side, while sourceClassTimetableId below holds an
     * id on its own; setting one leaves the other untouched, so code that changes the source slot
     * has to set both to keep them in step.
     */
    private SourceClassTimetableBean sourceClassTimetable;
    private int sourceClassTimetableId;
    /**
     * sourceDate is text while sourceDay, sourceTimeDay and sourceWeek are ints; they are stored
     * independently, so nothing derives the day or week from the date or checks that they agree.
     */
    private String sourceDate;
    private int sourceDay;
    /**
     * sourceSection is the numeric form and sourceSectionName the text form; neither setter
     * updates the other.
     */
    private int sourceSection;
    private String sourceSectionName;
    private String sourceTeacherName;
    /**
     * sourceTimeDay and sourceDay are separate ints with no rule here tying one to the other.
     */
    private int sourceTimeDay;
    private int sourceWeek;
    /**
     * Target-side fields from here mirror the source-side ones field for field, except
     * targetUserAgree, which has no source counterpart.
     */
    private String targetAvatar;
    private TargetClassTimetableBean targetClassTimetable;
    private int targetClassTimetableId;
    /**
     * targetDate, like sourceDate, is plain text; nothing compares it with sourceDate or with the
     * target day and week ints.
     */
    private String targetDate;
    private int targetDay;
    private int targetSection;
    private String targetSectionName;
    private String targetTeacherName;
    private int targetTimeDay;
    /**
     * targetUserAgree is a bare int rather than a boolean; this class gives no meaning to its
     * values, and it reads 0 when unset.
     */
    private int targetUserAgree;
    private int targetWeek;
    /**
     * termId is stored apart from the semester and semesterId inside each embedded timetable, and
     * nothing compares them.
     */
    private int termId;

    /**
     * Accessor order differs from field order, which has no effect: bean properties are found by
     * name, not by position.
     */
    public String getSourceSectionName() {
        return sourceSectionName;
    }

    public void setSourceSectionName(String sourceSectionName) {
        this.sourceSectionName = sourceSectionName;
    }

    public String getTargetSectionName() {
        return targetSectionName;
    }

    public void setTargetSectionName(String targetSectionName) {
        this.targetSectionName = targetSectionName;
    }

    public int getTargetTimeDay() {
        return targetTimeDay;
    }

    public void setTargetTimeDay(int targetTimeDay) {
        this.targetTimeDay = targetTimeDay;
    }

    public int getSourceTimeDay() {
        return sourceTimeDay;
    }

    public void setSourceTimeDay(int sourceTimeDay) {
        this.sourceTimeDay = sourceTimeDay;
    }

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
     * Returns the stored reference itself, not a copy, so changes made through it show up in this
     * record.
     */
    public SourceClassTimetableBean getSourceClassTimetable() {
        return sourceClassTimetable;
    }

    /**
     * Stores the given reference as is, null included; the caller and this record then share the
     * same object.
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
     * Same sharing as the source side: the returned object is the one held here.
     */
    public TargetClassTimetableBean getTargetClassTimetable() {
        return targetClassTimetable;
    }

    /**
     * Takes a TargetClassTimetableBean only; a SourceClassTimetableBean cannot be passed even
     * though its fields match, so moving a slot from one side to the other means copying field by
     * field.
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
     * Static nested type, so it holds no reference to an enclosing TChangeLessonRecord and can be
     * built on its own with new TChangeLessonRecord.SourceClassTimetableBean(); each field has a
     * plain getter and setter with no checks.
     */
    public static class SourceClassTimetableBean {
        private int classesId;
        private String classesName;
        private int courseOfflineId;
        private String courseOfflineName;
        private String courseOfflineTeacher;
        private String createTime;
        /**
         * dayWeek and timeDay are ints, while startTimeDay and endTimeDay are Strings despite the
         * similar names, so these fields cannot be swapped without converting.
         */
        private int dayWeek;
        /**
         * startDay and endDay are stored as text with no check that the end falls on or after the
         * start.
         */
        private String endDay;
        private String endTimeDay;
        /**
         * Id of this embedded timetable, kept separately from the outer sourceClassTimetableId.
         */
        private int id;
        /**
         * The property name follows the field's spelling exactly, so renaming it changes the name
         * seen by bean-based mapping.
         */
        private int majorLearingId;
        private int restDetailId;
        private String room;
        /**
         * semester and semesterId are two independent ints; neither setter touches the other.
         */
        private int semester;
        private int semesterId;
        private String startDay;
        private String startTimeDay;
        /**
         * suspend is an int, not a boolean, so any value can be stored; it reads 0 when unset.
         */
        private int suspend;
        private int teachTaskCourseId;
        private String teacher;
        private int timeDay;
        /**
         * times accepts any int, negatives included, and reads 0 when unset.
         */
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
            this.weekNumber = weekNumber;
        }
    }

    /**
     * Field-for-field duplicate of SourceClassTimetableBean but a separate type with no shared
     * supertype or interface, so an instance of one cannot stand in for the other. A change to one
     * bean's fields is not reflected in the other and has to be made in both to keep the two sides
     * alike.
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
         * Separate from the outer targetClassTimetableId; nothing here keeps the two equal.
         */
        private int id;
        private int majorLearingId;
        private int restDetailId;
        private String room;
        private int semester;
        private int semesterId;
        private String startDay;
        /**
         * Text time fields as on the source side: stored unparsed, with no check that the end
         * follows the start.
         */
        private String startTimeDay;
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
            this.weekNumber = weekNumber;
        }
    }
}
