/*
 * Holds one holiday entry as plain fields, each with a getter and setter; nothing is computed,
 * checked or defaulted.
 */
package com.norroza.online.edu.api.bean.response.leave_school;

public class Holiday {

    /**
     * id and createTtime are boxed Long, so they stay null until set and callers must check before
     * unboxing.
     */
    private Long id;
    private Long createTtime;
    private String name;
    /**
     * A primitive int, so an unset schoolLevalId reads as 0 rather than null.
     */
    private int schoolLevalId;
    private String teacher;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreateTtime() {
        return createTtime;
    }

    public void setCreateTtime(Long createTtime) {
        this.createTtime = createTtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSchoolLevalId() {
        return schoolLevalId;
    }

    public void setSchoolLevalId(int schoolLevalId) {
        this.schoolLevalId = schoolLevalId;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }
}
