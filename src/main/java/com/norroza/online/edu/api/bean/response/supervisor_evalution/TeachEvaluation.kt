package com.norroza.online.edu.api.bean.response.supervisor_evalution

/**
 * 教学评价
 * @param appraiseTermId int	评价项目id
appraiseTermName	string	评价项目名称
appraiseTime	long	评分时间
courseOfflineTeacher	string	授课教师
createTime	string	创建时间
createUser	int	创建人
id	int	ID
phone	string	授课教师手机号
remark	string	备注
reviewState	int	审核状态
row	int	评分级别
score	int	总分
status	int	状态
termId	int	评价维度ID
universityId	int	学校id
updateTime	string	修改时间
updateUser	int	修改人
userId	int	人员id
 */
data class TeachEvaluation (
    val appraiseTermId: Int,
    val appraiseTermName: String,
    val appraiseTime: Long,
    val courseOfflineTeacher: String,
    val createTime: String,
    val createUser: Int,
    val id: Int,
    val phone: String,
    val remark: String,
    val reviewState: Int?,
    val row: Int,
    val score: Int,
    val status: Int,
    val termId: Int,
    val universityId: Int,
    val updateTime: String,
    val updateUser: Int,
    val userId: Int
)
