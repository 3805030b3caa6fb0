package com.norroza.online.edu.api.bean.request.leave_school;

/**
 * Request body for staying at school over a holiday.
 */
public class ReqStaySchool {
    private String dormitory;
    private String phone;
    private int schoolLevalId;

    public String getDormitory() {
        return dormitory;
    }

    public void setDormitory(String dormitory) {
        this.dormitory = dormitory;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSchoolLevalId() {
        return schoolLevalId;
    }

    public void setSchoolLevalId(int schoolLevalId) {
        this.schoolLevalId = schoolLevalId;
    }
}
