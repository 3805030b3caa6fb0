/*
 * Holds a response made of a count plus a list of person records, each with nested certificate,
 * dormitory, class, dormitory-management and position records. Every type is a plain class with
 * mutable properties and a no-argument constructor, so an instance can be created empty and filled
 * field by field. Int fields default to 0 and String or nested fields default to null, so a
 * missing Int cannot be told apart from a real zero. No code here reads, validates or links the
 * values.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

class SchoolInstructor {
    /**
     * Set apart from list, and nothing here keeps it equal to list.size.
     */
    var total = 0
    /**
     * Declared non-null and starts as an empty ArrayList, so it can be iterated right after
     * construction without a null check.
     */
    var list: ArrayList<ListBean> = ArrayList()

    /**
     * One person record, which mixes identity, contact, school placement and account fields in a
     * single flat class.
     */
    class ListBean {
        var certificates: String? = null
        var createDate: String? = null
        var createEnd: String? = null
        var createStart: String? = null
        var leaveTime: String? = null
        var reasonLeave: String? = null
        // Independent of the certificates string above, and either one may be set without the
        // other.
        var certificateDTO: CertificateDTOBean? = null
        var id = 0
        var name: String? = null
        var sex = 0
        var birthday: String? = null
        var nation: String? = null
        var region: String? = null
        var card: String? = null
        var phone: String? = null
        var telephone: String? = null
        var qq: String? = null
        var email: String? = null
        var webchat: String? = null
        var microBlog: String? = null
        var address: String? = null
        var postalCode: String? = null
        var politicalStatus: String? = null
        var education: String? = null
        var majorId = 0
        var classId = 0
        var departmentId = 0
        var majorSign = 0
        var classSign = 0
        var number: String? = null
        var classname: String? = null
        var departmentName: String? = null
        var majorName: String? = null
        var schoolId = 0
        var schoolName: String? = null
        var password: String? = null
        var sign: String? = null
        var avatar: String? = null
        var username: String? = null
        var attributionFacultyId = 0
        var wxBindSign = 0
        var studentStatus = 0
        var industry: String? = null
        var counselorLevel: String? = null
        var hobby: String? = null
        var schoolRemark: String? = null
        var isDouble = 0
        var type = 0
        var status = 0
        var secret = 0
        var doubleDivision = 0
        var classNumbers = 0
        var courseNumbers = 0
        var nickname: String? = null
        // Holds a single dormitory assignment, while dormitoryManageList below can hold several.
        var userDormitoryDTO: UserDormitoryDTOBean? = null
        var graduated: String? = null
        var teacherTitle: String? = null
        var formerPost: String? = null
        var updateDate: String? = null
        var updateType = 0
        // These three lists are nullable and start as null, unlike the outer list, so callers must
        // handle null as well as empty.
        var classes: List<ClassesBean>? = null
        var dormitoryManageList: List<DormitoryManageListBean>? = null
        var userPositionList: List<UserPositionListBean>? = null
        var index = 0

        // userId here is not checked against the enclosing record's id.
        class CertificateDTOBean {
            var catchTime: String? = null
            var id = 0
            var level: String? = null
            var name: String? = null
            var photoUrl: String? = null
            var serialNumber: String? = null
            var userId = 0
        }

        class UserDormitoryDTOBean {
            var id = 0
            var universityId = 0
            var buildingNumber: String? = null
            var dormitoryNumber: String? = null
            var userId = 0
            var bedNumber: String? = null
        }

        // Repeats department, major and school fields that also sit on ListBean, and nothing keeps
        // the two copies in step.
        class ClassesBean {
            var attributionFacultyId = 0
            var attributionFacultyIdName: String? = null
            var classId = 0
            var className: String? = null
            var classType = 0
            var collegeRelationId = 0
            var collegeType = 0
            var dataType = 0
            var departmentId = 0
            var departmentName: String? = null
            var gradeId = 0
            var gradeName: String? = null
            var majorId = 0
            var majorName: String? = null
            var number: String? = null
            var schoolId = 0
            var schoolName: String? = null
            var studentStatus = 0
            var studentStatusInformation = 0
            var userId = 0
        }

        class DormitoryManageListBean {
            var attribute: String? = null
            var buildingNumber: String? = null
            var floor: String? = null
            var id = 0
            var universityId = 0
            var universityName: String? = null
            var userId = 0
        }

        // Links a position to a user through positionId and userId, with positionName carried
        // alongside.
        class UserPositionListBean {
            var id = 0
            var positionId = 0
            var positionName: String? = null
            var relationId = 0
            var universityId = 0
            var userId = 0
        }
    }
}
