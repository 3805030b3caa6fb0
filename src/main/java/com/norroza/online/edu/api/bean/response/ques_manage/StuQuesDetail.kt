/*
 * Holds one student question's detail as nested mutable beans. The question holds its type, its
 * class, its university and a list of content entries, and each content entry holds its own list
 * of files. Unset numbers stay zero and object references stay null until assigned.
 */
package com.norroza.online.edu.api.bean.response.ques_manage

import com.norroza.online.edu.api.bean.response.UserInfo

import java.util.ArrayList

/**
 * 学生问题详情数据
 */
class StuQuesDetail {
    /**
     * Creation time is a non-null Long here, while updateTime is a nullable String, so the two
     * need different handling.
     */
    var createTime: Long = 0
    var createUser = 0
    var ctClassesDTO: CtClassesDTOBean? = null
    var id = 0
    var initiatorUser: UserInfo? = null
    var isAdminSolve = 0
    var isAnonymity = 0
    var isReminder = 0
    var isSolve = 0
    var issueTypeDTO: QuesType? = null
    var solveUser: UserInfo? = null

    var status = 0
    var universityBaseInfoDTO: UniversityBaseInfoDTOBean? = null
    var updateTime: String? = null
    var updateUser = 0
    /**
     * Starts as an empty string rather than null, so it can be read without a null check.
     */
    var adminName = ""
    /**
     * Starts as an empty list, not null, so callers can iterate before any content is assigned.
     */
    var issueContentInfoDTOList = ArrayList<IssueContentInfoDTOListBean>()

    /**
     * Class details attached to the question; every time field here is a String, unlike the
     * parent's Long createTime.
     */
    class CtClassesDTOBean {
        var classLevel = 0
        var classType = 0
        var courseOfflineId = 0
        var createTime: String? = null
        var createUserId = 0
        var createUserName: String? = null
        var education = 0
        var endTime: String? = null
        var facultyId = 0
        var facultyName: String? = null
        var gradeId = 0
        var gradeName: String? = null
        var id = 0
        var instructorName: String? = null
        var majorId = 0
        var majorName: String? = null
        var mark: String? = null
        var name: String? = null
        var startTime: String? = null
        var status = 0
        var type = 0
        var universityId = 0
        var universityName: String? = null
        var updateTime: String? = null
        var updateUserId = 0

    }

    class UniversityBaseInfoDTOBean {
        var appBanner: String? = null
        var appDescription: String? = null
        var banner: String? = null
        var createTime: String? = null
        var description: String? = null
        var id = 0
        var name: String? = null
        var status = 0
        var updateTime: String? = null
    }

    class IssueContentInfoDTOListBean {
        var createTime: Long = 0
        var createUser = 0
        var feedbackTime: Long = 0
        var id = 0
        var issueDesc: String? = null
        var issueId = 0
        var issueLabelContent: String? = null
        var solveFlow: String? = null
        var solveProgress = 0
        var status = 0
        var takeSteps: String? = null
        /**
         * A nullable Long that starts at 0, so it is null only when assigned null; createTime and
         * feedbackTime above are non-null Longs.
         */
        var updateTime:Long?=0
        var updateUser = 0
        /**
         * Each content entry owns its own file list, which starts empty.
         */
        var issueFileDTOList = ArrayList<IssueFileDTOListBean>()


        class IssueFileDTOListBean {
            var createTime: String? = null
            var createUser = 0
            var fileType = 0
            var id = 0
            var issueContentId = 0
            var status = 0
            var type = 0
            var updateTime: String? = null
            var updateUser = 0
            var url: String? = null
            var name: String? = null

        }
    }
}
