/*
 * Holds one student record with fields for violation, notice, expel, rebuild and commend stages,
 * each kept as cause or event text plus time strings, together with student, instructor, staff and
 * attachment details. The inner Classes type describes one university, faculty, major and class
 * placement. Four separate lists of it are kept, one each for the violation, notice, expel and
 * rebuild stages. Several getters replace a null field with an empty string or an empty list and
 * store that replacement, so reading the bean can change its state; the other getters return null
 * when unset.
 */
package com.norroza.online.edu.api.bean.response.news;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpelBean {

    /**
     * An inner, non-static class, so each Classes instance needs an enclosing ExpelBean instance;
     * code building one directly must write it as outer.new Classes().
     */
    public class Classes {
        /**
         * Only studentNumber, facultyName, majorName and className have null-to-empty getters; the
         * other fields of Classes are returned exactly as stored.
         */
        private int id;
        private int expelStudentInfoId;
        private int universityId;
        private String universityName;
        private int facultyId;
        private String facultyName;
        private int majorId;
        private String majorName;
        /**
         * Declared as Object rather than a number, so any assigned value is kept as is and readers
         * must check its type.
         */
        private Object classId;
        private String className;
        private String teacherName;
        private String studentNumber;

        /**
         * Replaces a null studentNumber with "" and stores it, so after the first call the field
         * itself is no longer null. A later setStudentNumber(null) is undone again on the next
         * read.
         */
        public String getStudentNumber() {
            if (studentNumber == null) {
                studentNumber = "";
            }
            return studentNumber;
        }

        public void setStudentNumber(String studentNumber) {
            this.studentNumber = studentNumber;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getExpelStudentInfoId() {
            return expelStudentInfoId;
        }

        public void setExpelStudentInfoId(int expelStudentInfoId) {
            this.expelStudentInfoId = expelStudentInfoId;
        }

        public int getUniversityId() {
            return universityId;
        }

        public void setUniversityId(int universityId) {
            this.universityId = universityId;
        }

        public String getUniversityName() {
            return universityName;
        }

        public void setUniversityName(String universityName) {
            this.universityName = universityName;
        }

        public int getFacultyId() {
            return facultyId;
        }

        public void setFacultyId(int facultyId) {
            this.facultyId = facultyId;
        }

        /**
         * Follows the same null-to-empty rule as getStudentNumber, while the outer
         * ExpelBean.getFacultyName has no such guard and can return null.
         */
        public String getFacultyName() {
            if (facultyName == null) {
                facultyName = "";
            }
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

        /**
         * A null majorName becomes "" and is kept in the field, so callers may concatenate or
         * compare without a null check.
         */
        public String getMajorName() {
            if (majorName == null) {
                majorName = "";
            }
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }

        public Object getClassId() {
            return classId;
        }

        public void setClassId(Object classId) {
            this.classId = classId;
        }

        /**
         * Applies the same stored empty-string default, while classId beside it stays an untyped
         * Object with no default.
         */
        public String getClassName() {
            if (className == null) {
                className = "";
            }
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    private int id;
    /**
     * studentId, studentNumber, topTime and instructorId are Object, unlike their String
     * neighbours, so any assigned value is kept without conversion and must be type-checked when
     * read.
     */
    private Object studentId;
    private String studentName;
    private Object studentNumber;
    private String studentPhone;
    private String studentIdCard;
    private String universityName;
    private String facultyName;
    /**
     * Only getViolationCause, getExpelCause, getRebuildTime and getCommendEvent turn null into "".
     * Every other cause, time and event getter returns null when unset.
     */
    private String violationCause;
    private String violationTime;
    private String noticeCause;
    private String noticeTime;

    private String expelCause;
    private String commendEvent;
    private String commendTime;

    private String rebuildCause;
    private String rebuildTime;

    private String expelTime;
    private Object topTime;
    private String openTime;
    /**
     * Primitive ints, so top and open read as 0 until set. topTime and openTime are kept
     * independently, and nothing ties them to these flags.
     */
    private int top;
    private int open;
    private String createTime;

    private int type;
    private Object instructorId;
    private String instructorName;
    private String instructorPhone;
    private String instructorIdCard;
    private String accessoryUrl;
    /**
     * accessoryUrl and the accessory map are separate fields, and neither getter creates a
     * default, so both return null until set.
     */
    private HashMap<String, String> accessory;

    /**
     * These name and submit-time strings have plain getters and setters that return null until
     * set; the commend stage has no submit-time field.
     */
    private String administrationName;
    private String staffName;
    private String submitObject;
    private String violationSubmitTime;
    private String noticeSubmitTime;
    private String expelSubmitTime;
    private String rebuildSubmitTime;

    /**
     * Creates and stores an empty ArrayList on first read when the field is null. The caller
     * therefore gets the same list the bean holds, and items added to it become part of the bean.
     */
    public ArrayList<String> getImgUrl() {
        if (imgUrl == null) {
            imgUrl = new ArrayList<>();
        }
        return imgUrl;
    }

    public void setImgUrl(ArrayList<String> imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Uses the same lazy empty-list rule as getImgUrl. Nothing keeps imgName the same length as
     * imgUrl, so pairing them by index relies on whoever sets them.
     */
    public ArrayList<String> getImgName() {
        if (imgName == null) {
            imgName = new ArrayList<>();
        }
        return imgName;
    }

    public void setImgName(ArrayList<String> imgName) {
        this.imgName = imgName;
    }

    /**
     * Lazily stores an empty list like getImgUrl; setFileUrl(null) clears it, and the next read
     * creates a fresh empty list.
     */
    public ArrayList<String> getFileUrl() {
        if (fileUrl == null) {
            fileUrl = new ArrayList<>();
        }
        return fileUrl;
    }

    public void setFileUrl(ArrayList<String> fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * As with getFileUrl, the returned list is the stored one, so changes made through it show up
     * in the bean.
     */
    public ArrayList<String> getFileName() {
        if (fileName == null) {
            fileName = new ArrayList<>();
        }
        return fileName;
    }

    public void setFileName(ArrayList<String> fileName) {
        this.fileName = fileName;
    }

    /**
     * Instance fields may be declared after the methods that use them, because Java sets every one
     * to its default before any method runs, so the getters above see these as null until set.
     */
    private ArrayList<String>imgUrl;
    private ArrayList<String>imgName;
    private ArrayList<String>fileUrl;
    private ArrayList<String>fileName;

    public String getAdministrationName() {
        return administrationName;
    }

    public void setAdministrationName(String administrationName) {
        this.administrationName = administrationName;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getExpelSubmitTime() {
        return expelSubmitTime;
    }

    public void setExpelSubmitTime(String expelSubmitTime) {
        this.expelSubmitTime = expelSubmitTime;
    }

    public String getViolationSubmitTime() {
        return violationSubmitTime;
    }

    public void setViolationSubmitTime(String violationSubmitTime) {
        this.violationSubmitTime = violationSubmitTime;
    }

    public String getNoticeSubmitTime() {
        return noticeSubmitTime;
    }

    public void setNoticeSubmitTime(String noticeSubmitTime) {
        this.noticeSubmitTime = noticeSubmitTime;
    }

    public String getRebuildSubmitTime() {
        return rebuildSubmitTime;
    }

    public void setRebuildSubmitTime(String rebuildSubmitTime) {
        this.rebuildSubmitTime = rebuildSubmitTime;
    }

    public String getSubmitObject() {
        return submitObject;
    }

    public void setSubmitObject(String submitObject) {
        this.submitObject = submitObject;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getNoticeCause() {
        return noticeCause;
    }

    public void setNoticeCause(String noticeCause) {
        this.noticeCause = noticeCause;
    }

    /**
     * Stores "" in place of null, unlike getRebuildCause just below, which returns null when
     * unset.
     */
    public String getRebuildTime() {
        if (rebuildTime == null) {
            rebuildTime = "";
        }
        return rebuildTime;
    }

    public void setRebuildTime(String rebuildTime) {
        this.rebuildTime = rebuildTime;
    }

    public String getRebuildCause() {
        return rebuildCause;
    }

    public void setRebuildCause(String rebuildCause) {
        this.rebuildCause = rebuildCause;
    }

    /**
     * Returns the stored value, null included, with no empty-string default.
     */
    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public String getUniversityName() {
        return universityName;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * An Object here, while Classes.getStudentNumber returns a String defaulting to "", so the two
     * student numbers must be read differently.
     */
    public Object getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(Object studentNumber) {
        this.studentNumber = studentNumber;
    }

    public Object getStudentId() {
        return studentId;
    }

    public void setStudentId(Object studentId) {
        this.studentId = studentId;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public String getStudentIdCard() {
        return studentIdCard;
    }

    public void setStudentIdCard(String studentIdCard) {
        this.studentIdCard = studentIdCard;
    }

    public String getExpelTime() {
        return expelTime;
    }

    public void setExpelTime(String expelTime) {
        this.expelTime = expelTime;
    }

    public Object getTopTime() {
        return topTime;
    }

    public void setTopTime(Object topTime) {
        this.topTime = topTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * A null expelCause becomes "" and is written back, so the field holds "" from then on until
     * set again.
     */
    public String getExpelCause() {
        if (expelCause == null) {
            expelCause = "";
        }
        return expelCause;
    }

    public void setExpelCause(String expelCause) {
        this.expelCause = expelCause;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Object getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(Object instructorId) {
        this.instructorId = instructorId;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getAccessoryUrl() {
        return accessoryUrl;
    }

    public void setAccessoryUrl(String accessoryUrl) {
        this.accessoryUrl = accessoryUrl;
    }

    /**
     * Returns the stored map itself, or null when it was never set.
     */
    public HashMap<String, String> getAccessory() {
        return accessory;
    }

    public void setAccessory(HashMap<String, String> accessory) {
        this.accessory = accessory;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Has no lazy default, so the getter below returns null until a list is set, unlike the image
     * and file lists.
     */
    private ArrayList<Classes>expelStudentUniversityInfoList;

    public ArrayList<Classes> getExpelStudentUniversityInfoList() {
        return expelStudentUniversityInfoList;
    }

    public void setExpelStudentUniversityInfoList(ArrayList<Classes> expelStudentUniversityInfoList) {
        this.expelStudentUniversityInfoList = expelStudentUniversityInfoList;
    }

    /**
     * The instructor phone, ID card, commend time and commend event accessors are grouped as
     * setters first and getters after; only getCommendEvent adds the empty-string default.
     */
    public void setInstructorPhone(String instructorPhone) {
        this.instructorPhone = instructorPhone;
    }

    public void setCommendTime(String commendTime) {
        this.commendTime = commendTime;
    }

    public void setInstructorIdCard(String instructorIdCard) {
        this.instructorIdCard = instructorIdCard;
    }

    public void setCommendEvent(String commendEvent) {
        this.commendEvent = commendEvent;
    }

    public String getInstructorPhone() {
        return instructorPhone;
    }

    public String getCommendTime() {
        return commendTime;
    }

    public String getInstructorIdCard() {
        return instructorIdCard;
    }

    /**
     * A null commendEvent becomes "" and is stored, while the matching commendTime stays null
     * until set.
     */
    public String getCommendEvent() {
        if (commendEvent == null) {
            commendEvent = "";
        }
        return commendEvent;
    }

    public String getViolationTime() {
        return violationTime;
    }

    public void setViolationTime(String violationTime) {
        this.violationTime = violationTime;
    }

    /**
     * Uses the same write-back default as getExpelCause, while getViolationTime returns null when
     * unset.
     */
    public String getViolationCause() {
        if (violationCause == null) {
            violationCause = "";
        }
        return violationCause;
    }

    public void setViolationCause(String violationCause) {
        this.violationCause = violationCause;
    }

    /**
     * One Classes list each for the violation, notice and rebuild stages, beside the expel list
     * declared above. None has a lazy default, so each getter returns null until its setter is
     * called.
     */
    private ArrayList<Classes>violationStudentUniversityInfoList;
    private ArrayList<Classes>noticeStudentUniversityInfoList;
    private ArrayList<Classes>rebuildStudentUniversityInfoList;

    public ArrayList<Classes> getViolationStudentUniversityInfoList() {
        return violationStudentUniversityInfoList;
    }

    public void setViolationStudentUniversityInfoList(ArrayList<Classes> violationStudentUniversityInfoList) {
        this.violationStudentUniversityInfoList = violationStudentUniversityInfoList;
    }

    public ArrayList<Classes> getNoticeStudentUniversityInfoList() {
        return noticeStudentUniversityInfoList;
    }

    public void setNoticeStudentUniversityInfoList(ArrayList<Classes> noticeStudentUniversityInfoList) {
        this.noticeStudentUniversityInfoList = noticeStudentUniversityInfoList;
    }

    public ArrayList<Classes> getRebuildStudentUniversityInfoList() {
        return rebuildStudentUniversityInfoList;
    }

    public void setRebuildStudentUniversityInfoList(ArrayList<Classes> rebuildStudentUniversityInfoList) {
        this.rebuildStudentUniversityInfoList = rebuildStudentUniversityInfoList;
    }
}
