/*
 * Endpoint URLs for certificate course columns: column labels, a column's course videos, course
 * comments and joining a column's course plan.
 */
package com.norroza.online.edu.api

object CertificationApi {

    /**
     * 获取证书标签
     */
    val GET_CERT_LABEL = Api().HOST+"column/fetchColumnList"

    /**
     * 获取证书视频
     */
    val GET_CERT_VIDEOS = Api().HOST+"column/getColumnCourseList"

    /**
     * 获取课程专栏评论
     */
    val GET_CERT_VIDEO_COMMENTS = Api().HOST+"course/getCourseSubjectComments"

    /**
     * 课程专栏 报名
     */
    val GET_CERT_VIDEO_AUTH = Api().HOST+"joinColumnCoursePlan"

}
