package com.norroza.online.edu.api.bean.response.stu_evaluation

import java.util.ArrayList

/**
 * 学生评价问卷调查信息
 */
data class StuEvaluationDetails(val depict: String,
                                val itemList: ArrayList<QuesItem>?,
                                val teacherName: String,
                                val title: String
                             )
