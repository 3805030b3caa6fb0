package com.norroza.online.edu.api.bean.response.video_task

/**
 * 视频作业报名详情实体类
 */
class VtSignUpDetailDTO
