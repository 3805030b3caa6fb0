/*
 * Groups the URLs for recording classroom and dormitory images, listing the areas, classrooms and
 * dormitories assigned to a teacher, and the school patrol workflow (add, update, delete, list,
 * approve and view details). It also covers classroom patrol images. The two image detail URLs end
 * in %s, which must be filled with the record id, for example through String.format, before use.
 * All other URLs are used as they are, with their parameters sent separately.
 */
package com.norroza.online.edu.api

/**
 * All fields are initialized together when the object is first accessed, each from a fresh
 * Api().HOST read.
 */
object ImagePatrolApi {
    /**
     * Campus list for a university, used outside the image and patrol groups that follow.
     */
    val GET_UNIVERSITY_AREAS = Api().HOST + "campus/campusList"

    /**
     * 添加教室形象
     */
    val T_ADD_CLASSROOM_IMAGE = Api().HOST + "classroomManagement/addOrEditClassroomManagement"

    /**
     * 添加宿舍形象
     */
    val T_ADD_DORMITORY_IMAGE = Api().HOST + "dormitoryManagement/addOrEditDormitoryManagement"

    /**
     * 获取教室形象录入记录
     */
    val T_GET_CLASSROOM_IMAGE_RECORD = Api().HOST + "classroomManagement/page/classroomManagementPageList"

    /**
     * 获取宿舍形象录入记录
     */
    val T_GET_DORMITORY_IMAGE_RECORD = Api().HOST + "dormitoryManagement/page/dormitoryManagementPageList"

    /**
     * 根据id 查询详情
     */
    val T_GET_CLASSROOM_IMAGE_OBJ = Api().HOST + "classroomManagement/info/%s"

    /**
     * 宿舍表ID查询详情
     */
    val T_GET_DORMITORY_IMAGE_OBJ = Api().HOST + "dormitoryManagement/info/%s"

    /**
     * 获取教师某学期教学区域列表
     */
    val GET_T_AREA_LIST = Api().HOST + "areaAllots/page/user"

    /**
     * 获取教师某学期教室列表
     */
    val GET_T_CLASS_ROOM_LIST = Api().HOST + "classroomAllots/page/user"

    /**
     * 获取宿舍列表
     */
    val GET_T_DORMITORY_LIST_1 = Api().HOST + "dormitoryAllots/page/unUser"

    /**
     * 获取宿舍列表
     */
    val GET_T_DORMITORY_LIST_2 = Api().HOST + "dormitoryAllots/page/user"


    //巡查
    /**
     * 有巡查的学校列表
     */
    val GET_SCHOOLS_WITH_PATROL = Api().HOST + "university/schoolPatrolOfUniversityList"

    /**
     * 获取巡查记录列表
     */
    val GET_SCHOOL_PATROL_RECORD = Api().HOST + "school-patrol/schoolPatrolAppList"

    /**
     * 添加巡查
     */
    val ADD_SCHOOL_PATROL = Api().HOST + "school-patrol/add"

    /**
     * 更新巡查
     */
    val UPDATE_SCHOOL_PATROL = Api().HOST + "school-patrol/update"

    /**
     * 删除巡查
     */
    val DEL_SCHOOL_PATROL = Api().HOST + "school-patrol/delete"

    /**
     * 获取巡查详情
     */
    val GET_SCHOOL_PATROL_DETAILS = Api().HOST + "school-patrol/patrolDetail"

    /**
     * 获取待审批巡查列表
     */
    val GET_APPROVE_PATROL_RECORD = Api().HOST + "school-patrol/schoolPatrolAppExamineList"

    /**
     * 审批
     */
    val APPROVE_PATROL_RECORD = Api().HOST + "school-patrol/examine"

    /**
     * 获取审批详情
     */
    val GET_APPROVE_PATROL_DETAILS = Api().HOST + "school-patrol/appExamineDetail"

    /**
     * 整改列表
     */
    val GET_ABARBEITUNG_LIST = Api().HOST + "school-patrol/appExamineDetail"

    /**
     * 获取整改项信息
     */
    val GET_ABARBEITUNG_OBJ = Api().HOST + "school-patrol/appExamineDetail"

    /**
     * 获取APP端教室图片 图集
     */
    val GET_CLASSROOM_IMAGE_LIST = Api().HOST + "courseClassroomPatrol/getCourseClassroomPatrolsOfApp"

    /**
     * Detail endpoint for one classroom patrol entry. Unlike the info/%s URLs above, it has no
     * placeholder, so nothing is formatted into it.
     */
    val GET_CLASSROOM_IMAGE_DETAILS = Api().HOST + "courseClassroomPatrol/info"

    /**
     * Its path names a classroom id and a time, but neither value is part of this string.
     */
    val GET_CLASSROOM_IMAGE_COURSE = Api().HOST + "courseClassroomPatrol/getCourseInfoByClassroomIdAndTime"

    /**
     * Creates a classroom patrol entry under the same courseClassroomPatrol prefix as the list and
     * detail URLs above.
     */
    val CREATE_CLASSROOM_IMAGE = Api().HOST + "courseClassroomPatrol/add"
}
