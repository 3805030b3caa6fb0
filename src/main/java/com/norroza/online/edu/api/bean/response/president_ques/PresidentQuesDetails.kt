/*
 * Mutable holder for one issue record. Every field starts with a default value, so no field is
 * ever null even when left unset. A record can also hold further records of this same class in a
 * list.
 */
package com.norroza.online.edu.api.bean.response.president_ques

class PresidentQuesDetails {
    var id = 0
    var createTime: Long = 0
    var createUser = 0
    var title: String = ""
    var content: String = ""
    var updateTime: Long = 0
    var plateId = 0
    var universityId = 0
    var parentId = 0
    var isAnonymous = 0
    var state = 0
    var typeId = 0
    var status = 0
    /**
     * Holds records of this same class, so records can form a tree; the list reference is fixed,
     * but its contents can still change.
     */
    val presidentIssueDetailDTOS: ArrayList<PresidentQuesDetails> = arrayListOf()
    var phone: String = ""
    var name: String = ""
    var level = 0
    var typeName: String = ""
    var updateUser: Any = Any()
    var presidentIssueFiles: PresidentIssueFiles = PresidentIssueFiles()
    var studentInfoDTOList: List<StudentInfoDTO> = listOf()
    var teacherInfoDTO: TeacherInfoDTO = TeacherInfoDTO()
    var backContent: String = ""
    var feedbackTime: Long = 0
    var plateName: String = ""
    var solveTime: Long = 0
    var universityName: String = ""
    var filePath: Any = Any()
    var fileType: Any = Any()
    var isApiModelProperty: Any = Any()
    var issueType: Any = Any()
    var presidentIssueFileId: Any = Any()
}
