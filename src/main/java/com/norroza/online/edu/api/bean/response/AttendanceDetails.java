package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord;

/**
 * A leave with its extension and cancellation, as the detail screens show them.
 */
public class AttendanceDetails {
    private LeaveDTOBean leaveDTO;
    private LeaveContinueDTOBean leaveContinueDTO;
    private LeaveCancelDTOBean leaveCancelDTO;
    private StuThroughRecord accessRecordDTO;

    public LeaveDTOBean getLeaveDTO() {
        return leaveDTO;
    }

    public void setLeaveDTO(LeaveDTOBean leaveDTO) {
        this.leaveDTO = leaveDTO;
    }

    public LeaveContinueDTOBean getLeaveContinueDTO() {
        return leaveContinueDTO;
    }

    public void setLeaveContinueDTO(LeaveContinueDTOBean leaveContinueDTO) {
        this.leaveContinueDTO = leaveContinueDTO;
    }

    public LeaveCancelDTOBean getLeaveCancelDTO() {
        return leaveCancelDTO;
    }

    public void setLeaveCancelDTO(LeaveCancelDTOBean leaveCancelDTO) {
        this.leaveCancelDTO = leaveCancelDTO;
    }

    public StuThroughRecord getAccessRecordDTO() {
        return accessRecordDTO;
    }

    public void setAccessRecordDTO(StuThroughRecord accessRecordDTO) {
        this.accessRecordDTO = accessRecordDTO;
    }

    /**
     * The leave itself.
     */
    public static class LeaveDTOBean {
        private long id;
        private long leaveId;
        private long createUser;
        private long instructorId;
        private String userName;
        private int type;
        private String createTime;
        private long startTime;
        private long endTime;
        private long leaveTime;
        private long continueTime;
        private int leaveSchool;
        private String leaveCause;
        private String continueCause;
        private String leaveAccessory;
        private String continueAccessory;
        private String promisePhotos;
        private String signatureForm;
        private String emergencyContacts;
        private String emergencyPhone;
        private int isDone;
        private int isContact;
        private int withdrawState;
        private int universityId;
        private String universityName;
        private String facultyName;
        private int majorId;
        private String majorName;
        private String classesName;
        private ArrayList<AttendanceOa> leaveApprovalDTOList = new ArrayList<>();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getLeaveId() {
            return leaveId;
        }

        public void setLeaveId(long leaveId) {
            this.leaveId = leaveId;
        }

        public long getCreateUser() {
            return createUser;
        }

        public void setCreateUser(long createUser) {
            this.createUser = createUser;
        }

        public long getInstructorId() {
            return instructorId;
        }

        public void setInstructorId(long instructorId) {
            this.instructorId = instructorId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getLeaveTime() {
            return leaveTime;
        }

        public void setLeaveTime(long leaveTime) {
            this.leaveTime = leaveTime;
        }

        public long getContinueTime() {
            return continueTime;
        }

        public void setContinueTime(long continueTime) {
            this.continueTime = continueTime;
        }

        public int getLeaveSchool() {
            return leaveSchool;
        }

        public void setLeaveSchool(int leaveSchool) {
            this.leaveSchool = leaveSchool;
        }

        public String getLeaveCause() {
            return leaveCause;
        }

        public void setLeaveCause(String leaveCause) {
            this.leaveCause = leaveCause;
        }

        public String getContinueCause() {
            return continueCause;
        }

        public void setContinueCause(String continueCause) {
            this.continueCause = continueCause;
        }

        public String getLeaveAccessory() {
            return leaveAccessory;
        }

        public void setLeaveAccessory(String leaveAccessory) {
            this.leaveAccessory = leaveAccessory;
        }

        public String getContinueAccessory() {
            return continueAccessory;
        }

        public void setContinueAccessory(String continueAccessory) {
            this.continueAccessory = continueAccessory;
        }

        public String getPromisePhotos() {
            return promisePhotos;
        }

        public void setPromisePhotos(String promisePhotos) {
            this.promisePhotos = promisePhotos;
        }

        public String getSignatureForm() {
            return signatureForm;
        }

        public void setSignatureForm(String signatureForm) {
            this.signatureForm = signatureForm;
        }

        public String getEmergencyContacts() {
            return emergencyContacts;
        }

        public void setEmergencyContacts(String emergencyContacts) {
            this.emergencyContacts = emergencyContacts;
        }

        public String getEmergencyPhone() {
            return emergencyPhone;
        }

        public void setEmergencyPhone(String emergencyPhone) {
            this.emergencyPhone = emergencyPhone;
        }

        public int getIsDone() {
            return isDone;
        }

        public void setIsDone(int isDone) {
            this.isDone = isDone;
        }

        public int getIsContact() {
            return isContact;
        }

        public void setIsContact(int isContact) {
            this.isContact = isContact;
        }

        public int getWithdrawState() {
            return withdrawState;
        }

        public void setWithdrawState(int withdrawState) {
            this.withdrawState = withdrawState;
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

        public String getFacultyName() {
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

        public String getMajorName() {
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
        }

        public ArrayList<AttendanceOa> getLeaveApprovalDTOList() {
            return leaveApprovalDTOList;
        }

        public void setLeaveApprovalDTOList(ArrayList<AttendanceOa> leaveApprovalDTOList) {
            this.leaveApprovalDTOList = leaveApprovalDTOList;
        }
    }

    /**
     * An extension of the leave.
     */
    public static class LeaveContinueDTOBean {
        private long id;
        private long leaveId;
        private String userName;
        private int type;
        private String createTime;
        private long startTime;
        private long endTime;
        private long continueTime;
        private int leaveSchool;
        private String continueCause;
        private String continueAccessory;
        private String promisePhotos;
        private String signatureForm;
        private String emergencyContacts;
        private String emergencyPhone;
        private int isDone;
        private int isContact;
        private int withdrawState;
        private String classInfo;
        private ArrayList<AttendanceOa> leaveApprovalDTOList = new ArrayList<>();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getLeaveId() {
            return leaveId;
        }

        public void setLeaveId(long leaveId) {
            this.leaveId = leaveId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getContinueTime() {
            return continueTime;
        }

        public void setContinueTime(long continueTime) {
            this.continueTime = continueTime;
        }

        public int getLeaveSchool() {
            return leaveSchool;
        }

        public void setLeaveSchool(int leaveSchool) {
            this.leaveSchool = leaveSchool;
        }

        public String getContinueCause() {
            return continueCause;
        }

        public void setContinueCause(String continueCause) {
            this.continueCause = continueCause;
        }

        public String getContinueAccessory() {
            return continueAccessory;
        }

        public void setContinueAccessory(String continueAccessory) {
            this.continueAccessory = continueAccessory;
        }

        public String getPromisePhotos() {
            return promisePhotos;
        }

        public void setPromisePhotos(String promisePhotos) {
            this.promisePhotos = promisePhotos;
        }

        public String getSignatureForm() {
            return signatureForm;
        }

        public void setSignatureForm(String signatureForm) {
            this.signatureForm = signatureForm;
        }

        public String getEmergencyContacts() {
            return emergencyContacts;
        }

        public void setEmergencyContacts(String emergencyContacts) {
            this.emergencyContacts = emergencyContacts;
        }

        public String getEmergencyPhone() {
            return emergencyPhone;
        }

        public void setEmergencyPhone(String emergencyPhone) {
            this.emergencyPhone = emergencyPhone;
        }

        public int getIsDone() {
            return isDone;
        }

        public void setIsDone(int isDone) {
            this.isDone = isDone;
        }

        public int getIsContact() {
            return isContact;
        }

        public void setIsContact(int isContact) {
            this.isContact = isContact;
        }

        public int getWithdrawState() {
            return withdrawState;
        }

        public void setWithdrawState(int withdrawState) {
            this.withdrawState = withdrawState;
        }

        public String getClassInfo() {
            return classInfo;
        }

        public void setClassInfo(String classInfo) {
            this.classInfo = classInfo;
        }

        public ArrayList<AttendanceOa> getLeaveApprovalDTOList() {
            return leaveApprovalDTOList;
        }

        public void setLeaveApprovalDTOList(ArrayList<AttendanceOa> leaveApprovalDTOList) {
            this.leaveApprovalDTOList = leaveApprovalDTOList;
        }
    }

    /**
     * The cancellation (return) of the leave.
     */
    public static class LeaveCancelDTOBean {
        private long id;
        private String userName;
        private String continueExplain;
        private String continueAccessory;
        private String evidenceUrl;
        private String remarks;
        private int isDone;
        private int isLeave;
        private ArrayList<AttendanceOa> leaveApprovalDTOList = new ArrayList<>();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContinueExplain() {
            return continueExplain;
        }

        public void setContinueExplain(String continueExplain) {
            this.continueExplain = continueExplain;
        }

        public String getContinueAccessory() {
            return continueAccessory;
        }

        public void setContinueAccessory(String continueAccessory) {
            this.continueAccessory = continueAccessory;
        }

        public String getEvidenceUrl() {
            return evidenceUrl;
        }

        public void setEvidenceUrl(String evidenceUrl) {
            this.evidenceUrl = evidenceUrl;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public int getIsDone() {
            return isDone;
        }

        public void setIsDone(int isDone) {
            this.isDone = isDone;
        }

        public int getIsLeave() {
            return isLeave;
        }

        public void setIsLeave(int isLeave) {
            this.isLeave = isLeave;
        }

        public ArrayList<AttendanceOa> getLeaveApprovalDTOList() {
            return leaveApprovalDTOList;
        }

        public void setLeaveApprovalDTOList(ArrayList<AttendanceOa> leaveApprovalDTOList) {
            this.leaveApprovalDTOList = leaveApprovalDTOList;
        }
    }
}
