package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * The logged-in user's account data.
 */
public class UserInfo {
    private long id;
    private int type;
    private int isDouble;
    private String name;
    private String username;
    private String nickname;
    private String avatar;
    private String phone;
    private String countryType;
    private String email;
    private String card;
    private String sex;
    private String password;
    private String number;
    private String education;
    private String industry;
    private String birthday;
    private String address;
    private String webchat;
    private String microBlog;
    private int wxBindSign;
    private boolean isAd;
    private boolean isInstructor;
    private ArrayList<Object> patrolList;
    private ArrayList<Object> schoolPatrolList;
    private ArrayList<Object> patrolDormList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsDouble() {
        return isDouble;
    }

    public void setIsDouble(int isDouble) {
        this.isDouble = isDouble;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryType() {
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebchat() {
        return webchat;
    }

    public void setWebchat(String webchat) {
        this.webchat = webchat;
    }

    public String getMicroBlog() {
        return microBlog;
    }

    public void setMicroBlog(String microBlog) {
        this.microBlog = microBlog;
    }

    public int getWxBindSign() {
        return wxBindSign;
    }

    public void setWxBindSign(int wxBindSign) {
        this.wxBindSign = wxBindSign;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    public boolean isInstructor() {
        return isInstructor;
    }

    public void setInstructor(boolean isInstructor) {
        this.isInstructor = isInstructor;
    }

    public ArrayList<Object> getPatrolList() {
        return patrolList;
    }

    public void setPatrolList(ArrayList<Object> patrolList) {
        this.patrolList = patrolList;
    }

    public ArrayList<Object> getSchoolPatrolList() {
        return schoolPatrolList;
    }

    public void setSchoolPatrolList(ArrayList<Object> schoolPatrolList) {
        this.schoolPatrolList = schoolPatrolList;
    }

    public ArrayList<Object> getPatrolDormList() {
        return patrolDormList;
    }

    public void setPatrolDormList(ArrayList<Object> patrolDormList) {
        this.patrolDormList = patrolDormList;
    }
}
