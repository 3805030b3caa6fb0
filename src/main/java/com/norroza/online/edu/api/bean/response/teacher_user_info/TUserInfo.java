/*
 * Holds a teacher profile response: a userId, two status ints, four nested detail beans and
 * several lists, each reached through plain getters and setters. The list fields start as empty
 * ArrayLists, so their getters return non-null until a setter passes null. The four nested beans
 * have no initializer and stay null until set. Many String getters in the nested classes replace
 * null with "" and store it back, so reading a field changes it, while other getters return null
 * unchanged. The nested classes are static, so they can be built without an outer instance.
 */
package com.norroza.online.edu.api.bean.response.teacher_user_info;

import com.norroza.online.edu.api.bean.response.user_info.AddressInfo;
import com.norroza.online.edu.api.bean.response.user_info.BankInfo;
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo;

import java.util.ArrayList;

/**
 * @Description 老师个人信息
 */
public class TUserInfo {
    /**
     * 审核状态
     */
    private int approvalStatus;
    /**
     * Plain int whose values are not defined here; like approvalStatus and userId, it reads as 0
     * when the response leaves it unset.
     */
    private int editStatus;
    /**
     * 选择班级
     */
    private ArrayList<EditUniversity> editUniversityList = new ArrayList<EditUniversity>();
    /**
     * 老师证书
     */
    private ArrayList<TCertificate> teacherCertificateDTOList = new ArrayList<TCertificate>();
    /**
     * Starts empty, like the other list fields, so code can iterate it without a null check unless
     * setTeacherUniversityInfoDTOList is given null.
     */
    private ArrayList<TCollegeInfo> teacherUniversityInfoDTOList = new ArrayList<TCollegeInfo>();
    /**
     * 老师个人档案信息
     */
    private TeacherArchivalInfoDTOBean teacherArchivalInfoDTO;
    /**
     * 老师个人基本信息
     */
    private TeacherUserBaseInfoDTOBean teacherUserBaseInfoDTO;
    /**
     * 老师联系信息
     */
    private TeacherUserContactInfoDTOBean teacherUserContactInfoDTO;
    /**
     * 老师其他信息
     */
    private TeacherUserOtherInfoDTOBean teacherUserOtherInfoDTO;
    /**
     * An int, while TCertificate keeps its userId as a long; converting that long into this field
     * needs an explicit narrowing cast.
     */
    private int userId;

    /**
     * These three lists also start empty; a setter call with null replaces that empty list, and
     * the matching getter then returns null.
     */
    private ArrayList<AddressInfo> teacherUserAddressDTOList = new ArrayList<AddressInfo>();        //老师地址信息
    private ArrayList<FamilyInfo> teacherUserFamilyInfoDTOList = new ArrayList<FamilyInfo>();//家庭信息
    private ArrayList<BankInfo> userBankInfoDTOList = new ArrayList<BankInfo>();           //银行卡信息


    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    /**
     * The four detail-bean getters return the stored reference with no default, so callers must
     * check for null before reading nested fields.
     */
    public TeacherArchivalInfoDTOBean getTeacherArchivalInfoDTO() {
        return teacherArchivalInfoDTO;
    }

    public void setTeacherArchivalInfoDTO(TeacherArchivalInfoDTOBean teacherArchivalInfoDTO) {
        this.teacherArchivalInfoDTO = teacherArchivalInfoDTO;
    }

    public TeacherUserBaseInfoDTOBean getTeacherUserBaseInfoDTO() {
        return teacherUserBaseInfoDTO;
    }

    public void setTeacherUserBaseInfoDTO(TeacherUserBaseInfoDTOBean teacherUserBaseInfoDTO) {
        this.teacherUserBaseInfoDTO = teacherUserBaseInfoDTO;
    }

    public TeacherUserContactInfoDTOBean getTeacherUserContactInfoDTO() {
        return teacherUserContactInfoDTO;
    }

    public void setTeacherUserContactInfoDTO(TeacherUserContactInfoDTOBean teacherUserContactInfoDTO) {
        this.teacherUserContactInfoDTO = teacherUserContactInfoDTO;
    }

    public TeacherUserOtherInfoDTOBean getTeacherUserOtherInfoDTO() {
        return teacherUserOtherInfoDTO;
    }

    public void setTeacherUserOtherInfoDTO(TeacherUserOtherInfoDTOBean teacherUserOtherInfoDTO) {
        this.teacherUserOtherInfoDTO = teacherUserOtherInfoDTO;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the field itself rather than a copy, so adding, removing or toggling entries through
     * the result changes this object.
     */
    public ArrayList<EditUniversity> getEditUniversityList() {
        return editUniversityList;
    }

    /**
     * Replaces the whole list reference; passing null makes getEditUniversityList return null from
     * then on.
     */
    public void setEditUniversityList(ArrayList<EditUniversity> editUniversityList) {
        this.editUniversityList = editUniversityList;
    }

    public ArrayList<TCertificate> getTeacherCertificateDTOList() {
        return teacherCertificateDTOList;
    }

    public void setTeacherCertificateDTOList(ArrayList<TCertificate> teacherCertificateDTOList) {
        this.teacherCertificateDTOList = teacherCertificateDTOList;
    }

    public ArrayList<BankInfo> getUserBankInfoDTOList() {
        return userBankInfoDTOList;
    }

    public void setUserBankInfoDTOList(ArrayList<BankInfo> userBankInfoDTOList) {
        this.userBankInfoDTOList = userBankInfoDTOList;
    }

    public ArrayList<TCollegeInfo> getTeacherUniversityInfoDTOList() {
        return teacherUniversityInfoDTOList;
    }

    public void setTeacherUniversityInfoDTOList(ArrayList<TCollegeInfo> teacherUniversityInfoDTOList) {
        this.teacherUniversityInfoDTOList = teacherUniversityInfoDTOList;
    }

    public ArrayList<AddressInfo> getTeacherUserAddressDTOList() {
        return teacherUserAddressDTOList;
    }

    public void setTeacherUserAddressDTOList(ArrayList<AddressInfo> teacherUserAddressDTOList) {
        this.teacherUserAddressDTOList = teacherUserAddressDTOList;
    }

    public ArrayList<FamilyInfo> getTeacherUserFamilyInfoDTOList() {
        return teacherUserFamilyInfoDTOList;
    }

    public void setTeacherUserFamilyInfoDTOList(ArrayList<FamilyInfo> teacherUserFamilyInfoDTOList) {
        this.teacherUserFamilyInfoDTOList = teacherUserFamilyInfoDTOList;
    }

    /**
     * Each String getter in this bean turns a null field into "" and keeps it; doubleDivision is
     * an Integer and gets no such default.
     */
    public static class TeacherArchivalInfoDTOBean {
        /**
         * 辅导员等级
         */
        private String counselorLevel;
        /**
         * 是否双肩挑
         */
        private Integer doubleDivision;
        private String education;
        private String politicalStatus;

        /**
         * 职称
         */
        private String teacherTitle;

        /**
         * Writes "" into the field the first time it is read while null, so later reads see ""
         * rather than null; for example, a null level returns "" and the field holds ""
         * afterwards.
         */
        public String getCounselorLevel() {
            if (counselorLevel == null) {
                counselorLevel = "";
            }
            return counselorLevel;
        }

        /**
         * Accepts null with no check; the next getCounselorLevel call turns it back into "".
         */
        public void setCounselorLevel(String counselorLevel) {
            this.counselorLevel = counselorLevel;
        }

        /**
         * Returns null when unset because the field is an Integer, not an int; unboxing the result
         * into an int then throws NullPointerException.
         */
        public Integer getDoubleDivision() {
            return doubleDivision;
        }

        public void setDoubleDivision(Integer doubleDivision) {
            this.doubleDivision = doubleDivision;
        }

        public String getEducation() {
            if (education == null) {
                education = "";
            }
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getPoliticalStatus() {
            if (politicalStatus == null) {
                politicalStatus = "";
            }
            return politicalStatus;
        }

        public void setPoliticalStatus(String politicalStatus) {
            this.politicalStatus = politicalStatus;
        }

        public String getTeacherTitle() {
            if (teacherTitle == null) {
                teacherTitle = "";
            }
            return teacherTitle;
        }

        public void setTeacherTitle(String teacherTitle) {
            this.teacherTitle = teacherTitle;
        }
    }

    /**
     * Four of the five String getters here replace null with ""; getSex is the exception.
     */
    public static class TeacherUserBaseInfoDTOBean {
        private String assessJobNumber;
        private String card;
        private String name;
        private String phone;
        private String sex;

        public String getAssessJobNumber() {
            if (assessJobNumber == null) {
                assessJobNumber = "";
            }
            return assessJobNumber;
        }

        public void setAssessJobNumber(String assessJobNumber) {
            this.assessJobNumber = assessJobNumber;
        }

        /**
         * Same null-to-"" rule as the other getters, so an absent card value is read as "".
         */
        public String getCard() {
            if (card == null) {
                card = "";
            }
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getName() {
            if (name == null) {
                name = "";
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            if (phone == null) {
                phone = "";
            }
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Unlike the other getters in this bean, it returns null unchanged when sex is unset.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * None of these three getters substitutes a default, so any unset contact field is returned as
     * null.
     */
    public static class TeacherUserContactInfoDTOBean {
        private String email;
        private String qq;
        private String wechat;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }
    }

    /**
     * Every one of the eleven String getters replaces null with "" and stores it; stature and
     * weight are Float objects returned as they are, null when unset.
     */
    public static class TeacherUserOtherInfoDTOBean {
        private String allergicHistory;
        private String awards;
        /**
         * Kept as a String with no parsing or validation here, so its format is whatever the
         * setter was given.
         */
        private String birthday;
        private String bloodType;
        private String duties;
        private String features;
        private String healthStatus;
        private String majorSurgery;
        private String medicalHistory;
        private String nation;
        private String usedName;
        /**
         * Boxed Float so an absent value stays null rather than becoming 0.0; no unit is fixed by
         * this class.
         */
        private Float stature;
        private Float weight;

        public String getAllergicHistory() {
            if (allergicHistory == null) {
                allergicHistory = "";
            }
            return allergicHistory;
        }

        public void setAllergicHistory(String allergicHistory) {
            this.allergicHistory = allergicHistory;
        }

        public String getAwards() {
            if (awards == null) {
                awards = "";
            }
            return awards;
        }

        public void setAwards(String awards) {
            this.awards = awards;
        }

        public String getBirthday() {
            if (birthday == null) {
                birthday = "";
            }
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBloodType() {
            if (bloodType == null) {
                bloodType = "";
            }
            return bloodType;
        }

        public void setBloodType(String bloodType) {
            this.bloodType = bloodType;
        }

        public String getDuties() {
            if (duties == null) {
                duties = "";
            }
            return duties;
        }

        public void setDuties(String duties) {
            this.duties = duties;
        }

        public String getFeatures() {
            if (features == null) {
                features = "";
            }
            return features;
        }

        public void setFeatures(String features) {
            this.features = features;
        }

        public String getHealthStatus() {
            if (healthStatus == null) {
                healthStatus = "";
            }
            return healthStatus;
        }

        public void setHealthStatus(String healthStatus) {
            this.healthStatus = healthStatus;
        }

        public String getMajorSurgery() {
            if (majorSurgery == null) {
                majorSurgery = "";
            }
            return majorSurgery;
        }

        public void setMajorSurgery(String majorSurgery) {
            this.majorSurgery = majorSurgery;
        }

        public String getMedicalHistory() {
            if (medicalHistory == null) {
                medicalHistory = "";
            }
            return medicalHistory;
        }

        public void setMedicalHistory(String medicalHistory) {
            this.medicalHistory = medicalHistory;
        }

        public String getNation() {
            if (nation == null) {
                nation = "";
            }
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getUsedName() {
            if (usedName == null) {
                usedName = "";
            }
            return usedName;
        }

        public void setUsedName(String usedName) {
            this.usedName = usedName;
        }

        /**
         * May return null; unboxing into a float without a check throws NullPointerException.
         */
        public Float getStature() {
            return stature;
        }

        public void setStature(Float stature) {
            this.stature = stature;
        }

        public Float getWeight() {
            return weight;
        }

        public void setWeight(Float weight) {
            this.weight = weight;
        }
    }

    /**
     * 学院
     */
    public static class EditUniversity {
        /**
         * 班级数量
         */
        private int classNumber;
        /**
         * Separate from id; getName falls back to classesName, so this entry can stand for a class
         * as well as a named item.
         */
        private int classesId;
        private int id;
        /**
         * Int state with no values defined in this class; it reads 0 when unset.
         */
        private int scanState;
        private String classesName;
        private String description;
        private String name;
        /**
         * Starts false and changes only through setSelected; the isSelected/setSelected pair
         * follows the JavaBeans boolean pattern, so the property name is selected.
         */
        private boolean isSelected = false;

        public int getScanState() {
            return scanState;
        }

        public void setScanState(int scanState) {
            this.scanState = scanState;
        }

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

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public int getClassNumber() {
            return classNumber;
        }

        public void setClassNumber(int classNumber) {
            this.classNumber = classNumber;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * When name is null it returns classesName without storing it, so the field stays null;
         * with name null and classesName "A" it returns "A", and with both null it returns null.
         */
        public String getName() {
            if (name == null) {
                return classesName;
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 老师证书
     */
    public static class TCertificate {
        /**
         * A long, unlike the int userId of the outer class.
         */
        private long userId;
        /**
         * Explicitly null, so getId returns null until setId is called; comparing or unboxing it
         * needs a null check.
         */
        private Integer id = null;
        /**
         * An int, so an unset status reads as 0; its values are not defined in this class.
         */
        private int status;
        /**
         * These five Strings are declared in one statement, are all null until set, and their
         * getters return them without any "" default.
         */
        private String name, level, photoUrl, serialNumber,catchTime;

        public String getCatchTime() {
            return catchTime;
        }

        public void setCatchTime(String catchTime) {
            this.catchTime = catchTime;
        }

        /**
         * Returns the Integer as stored, which is null for a certificate whose id was never set.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getUserId() {
            return userId;
        }

        /**
         * Takes a long; assigning an int widens with no loss.
         */
        public void setUserId(long userId) {
            this.userId = userId;
        }
    }
}
