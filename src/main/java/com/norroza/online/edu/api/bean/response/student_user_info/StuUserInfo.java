package com.norroza.online.edu.api.bean.response.student_user_info;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.user_info.BankInfo;
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo;

/**
 * A student's full profile: base, class, contact, other, bank and family data.
 */
public class StuUserInfo {
    private Integer approvalStatus;
    private UserBaseInfoDTOBean userBaseInfoDTO;
    private ArrayList<UserClassInfoDTOBean> userClassInfoDTO;
    private UserContactInfoDTOBean userContactInfoDTO;
    private UserOtherInfoDTOBean userOtherInfoDTO;
    private ArrayList<BankInfo> userBankInfoDTOList = new ArrayList<>();
    private ArrayList<FamilyInfo> userFamilyDTOList = new ArrayList<>();

    public Integer getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(Integer approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public UserBaseInfoDTOBean getUserBaseInfoDTO() {
        return userBaseInfoDTO;
    }

    public void setUserBaseInfoDTO(UserBaseInfoDTOBean userBaseInfoDTO) {
        this.userBaseInfoDTO = userBaseInfoDTO;
    }

    public ArrayList<UserClassInfoDTOBean> getUserClassInfoDTO() {
        return userClassInfoDTO;
    }

    public void setUserClassInfoDTO(ArrayList<UserClassInfoDTOBean> userClassInfoDTO) {
        this.userClassInfoDTO = userClassInfoDTO;
    }

    public UserContactInfoDTOBean getUserContactInfoDTO() {
        return userContactInfoDTO;
    }

    public void setUserContactInfoDTO(UserContactInfoDTOBean userContactInfoDTO) {
        this.userContactInfoDTO = userContactInfoDTO;
    }

    public UserOtherInfoDTOBean getUserOtherInfoDTO() {
        return userOtherInfoDTO;
    }

    public void setUserOtherInfoDTO(UserOtherInfoDTOBean userOtherInfoDTO) {
        this.userOtherInfoDTO = userOtherInfoDTO;
    }

    public ArrayList<BankInfo> getUserBankInfoDTOList() {
        return userBankInfoDTOList;
    }

    public void setUserBankInfoDTOList(ArrayList<BankInfo> userBankInfoDTOList) {
        this.userBankInfoDTOList = userBankInfoDTOList;
    }

    public ArrayList<FamilyInfo> getUserFamilyDTOList() {
        return userFamilyDTOList;
    }

    public void setUserFamilyDTOList(ArrayList<FamilyInfo> userFamilyDTOList) {
        this.userFamilyDTOList = userFamilyDTOList;
    }

    public static class UserBaseInfoDTOBean {
        private String name;
        private String phone;
        private String card;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }
    }

    public static class UserClassInfoDTOBean {
        // Carried on to StuApplyChangeClassActivity, which reads the class as UserAllInfo.ClassInfo.
        private int classId;
        private String departmentName;
        private int universityId;
        private String universityName;
        private String facultyName;
        private String majorName;
        private String className;
        private String number;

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

        public String getFacultyName() {
            return facultyName;
        }

        public void setFacultyName(String facultyName) {
            this.facultyName = facultyName;
        }

        public String getMajorName() {
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    public static class UserContactInfoDTOBean {
        private String otherPhone;
        private String telephone;
        private String wechat;
        private String qq;
        private String email;

        public String getOtherPhone() {
            return otherPhone;
        }

        public void setOtherPhone(String otherPhone) {
            this.otherPhone = otherPhone;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public static class UserOtherInfoDTOBean {
        private String usedName;
        private String sex;
        private String nation;
        private String birthday;
        private String birthplace;
        private String nativePlace;
        private String education;
        private String homeAddress;
        private String dormitoryId;
        private String emergencyContact;
        private String emergencyCall;

        public String getUsedName() {
            return usedName;
        }

        public void setUsedName(String usedName) {
            this.usedName = usedName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBirthplace() {
            return birthplace;
        }

        public void setBirthplace(String birthplace) {
            this.birthplace = birthplace;
        }

        public String getNativePlace() {
            return nativePlace;
        }

        public void setNativePlace(String nativePlace) {
            this.nativePlace = nativePlace;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getHomeAddress() {
            return homeAddress;
        }

        public void setHomeAddress(String homeAddress) {
            this.homeAddress = homeAddress;
        }

        public String getDormitoryId() {
            return dormitoryId;
        }

        public void setDormitoryId(String dormitoryId) {
            this.dormitoryId = dormitoryId;
        }

        public String getEmergencyContact() {
            return emergencyContact;
        }

        public void setEmergencyContact(String emergencyContact) {
            this.emergencyContact = emergencyContact;
        }

        public String getEmergencyCall() {
            return emergencyCall;
        }

        public void setEmergencyCall(String emergencyCall) {
            this.emergencyCall = emergencyCall;
        }
    }
}
