/*
 * Builds, once per Api instance, every URL string the app sends requests to: its own backend
 * behind a gateway path, a separate server-sent-event host, the faceHost base, WeChat OAuth and a
 * public map geocoding service. Construction runs the property initializers top to bottom. First
 * host() settles each overridable base, then HOST and SSE_HOST append the gateway path, then every
 * endpoint val concatenates a path onto one of those two. Each endpoint copies its base at
 * construction, so later changes to HOST, SSE_HOST or the system property leave an existing
 * instance's URLs as they were. Strings holding %d or %s are templates that callers fill with
 * String.format, and strings ending in "/" expect a further path segment.
 */
package com.norroza.online.edu.api

/**
 * Holds only strings, and each instance builds them again from scratch. An Api created before
 * HOST_PROPERTY is set and one created after it can therefore point at different servers.
 * Placeholders follow java.util.Formatter rules: %d accepts only integral arguments such as Int or
 * Long, so passing a String for it throws IllegalFormatConversionException. The argument count
 * must match the placeholders, e.g. three for PUT_APPROVE_SIGN and two for CANCEL_SIGN_IN. Several
 * URLs already carry a fixed query such as commit=2, submit=0 or size=10, so any extra parameters
 * must be joined with "&", not "?".
 */
class Api {

    /**
     * Shared by every instance, so the property name and the override rule are the same wherever
     * an Api is created. The instance initializers below call the private host() here, which
     * Kotlin allows from inside the enclosing class.
     */
    companion object {
        /**
         * JVM system property that, when set (e.g. "http://127.0.0.1:8080"), replaces the app's
         * own hosts (releaseHost, faceHost, sse_release) and the WeChat API host so tests can answer
     * from this machine.
         */
        const val HOST_PROPERTY = "api.host"

        /**
         * The written host, or the HOST_PROPERTY host when set (keeping a trailing "/" if the
         * written one has it).
         */
        private fun host(written: String): String {
            // Reads the property again on every call, so each overridable base sees whatever value
            // is set at the moment the instance is built. trimEnd removes every trailing slash,
            // not just one: a value "X//" becomes "X". An unset property yields null here.
            val local = System.getProperty(HOST_PROPERTY)?.trimEnd('/')
            // Falls back to the written host when the property is unset, empty, or made only of
            // slashes, since "/" trims to an empty string. A value made of spaces is not empty
            // under isNullOrEmpty and would be used as the host unchanged.
            if (local.isNullOrEmpty()) return written
            // Puts back exactly one trailing slash, and only when the written host had one, so the
            // override keeps the shape of the built-in value. With the property set to "X/",
            // faceHost becomes "X/" while releaseHost and sse_release become "X". Their later
            // joins with "/app-gateway/" therefore never produce a double slash.
            return if (written.endsWith("/")) "$local/" else local
        }
    }

    private val host134 = "http://10.55.200.7:9041"
    private val uat = "https://uat.campus-app.example"
    private val hostTop = "https://www.campus-app.example"
    /**
     * Written without a trailing slash because gateway starts with one. It must stay declared
     * above HOST: Kotlin runs initializers in declaration order, and HOST reads this field through
     * gethost(). Read before its initializer has run, the field would still hold null, and HOST
     * would start with the text "null".
     */
    private val releaseHost = host("https://www.campus-release.example")
    /**
     * Public base kept with its trailing slash and without the gateway path, so users of faceHost
     * append a relative path directly. When HOST_PROPERTY is set, it becomes the trimmed override
     * plus "/".
     */
    val faceHost = host("https://park-api.campus-release.example/")
    /**
     * Carries both a leading and a trailing slash. It joins a base that has no trailing slash to
     * endpoint paths that have no leading slash: base B gives HOST "B/app-gateway/" and then LOGIN
     * "B/app-gateway/token".
     */
    private val gateway = "/app-gateway/"

    /**
     * Follows the same override rule as releaseHost, and written without a trailing slash for the
     * same reason. It must stay declared above SSE_HOST, whose initializer reads it directly
     * rather than through a getter.
     */
    val sse_release = host("https://sse.campus-release.example")
    /**
     * Although this is a var, every endpoint below is a val that copied this string when the
     * instance was constructed. Assigning HOST later changes only what code reading HOST itself
     * sees, not LOGIN or any other prebuilt URL. Its value comes from gethost(), so it carries the
     * override that releaseHost received.
     */
    var HOST: String = gethost() + gateway

    var tag = ""

    /**
     * Returns releaseHost as already computed. The override was applied once when releaseHost was
     * initialized, so calling this later does not re-read the system property.
     */
    fun gethost(): String {
        return releaseHost
    }

    /**
     * Built on sse_release rather than releaseHost, so the event stream can run on its own host
     * while keeping the same gateway path. As with HOST, reassigning it later does not rewrite SSE
     * or SSE_HEARTBEAT, which were built from the initial value.
     */
    var SSE_HOST: String = sse_release + gateway  // 异步请求host


    /**
     * Prefix for the HTTP Authorization header under the bearer-token scheme. The trailing space
     * lets a token be appended directly: NATIVE plus the token gives "Bearer " followed by the
     * token.
     */
    val NATIVE = "Bearer "
    //normal
    val LOGIN = HOST + ("token")
    /**
     * Sits one path segment below LOGIN on the same HOST, so both always share the gateway prefix
     * and any host override.
     */
    val REFRESH_TOKEN = HOST + ("token/refresh")
    /**
     * Plain path with no placeholder or embedded query, so it can be used as is or given a query
     * starting with "?".
     */
    val GRAY_STYLE = HOST + ("style/check")
    val LAUNCH_SWITCH = HOST + ("checkApp/check")
    /**
     * Uses SSE_HOST, not HOST, so with the built-in values this request goes to the event host
     * rather than the main backend.
     */
    val SSE = SSE_HOST + ("sse")
    /**
     * Is SSE's URL with one more path segment. Both change together whenever sse_release or the
     * gateway path changes.
     */
    val SSE_HEARTBEAT = SSE_HOST + ("sse/heartbeat")
    val AI_ANALYSIS_INIT = HOST + "ai-analysis/init" // AI分析-获取websocket链接
    /**
     * An absolute external URL that does not pass through host(), so HOST_PROPERTY leaves it
     * pointing at the public geocoding service. It already contains a query part, so anything
     * appended has to begin with "&".
     */
    val GET_ADDRESS_CODE = "https://restapi.amap.com/v3/geocode/geo?parameters"//高德静态js
    /**
     * Follows the same rules as the forward-geocoding URL above. Its host is fixed, HOST_PROPERTY
     * does not affect it, and its query part is already present.
     */
    val GET_GEO_ADDRESS = "https://restapi.amap.com/v3/geocode/regeo?parameters"//高德静态逆转查地址
    /**
     * This is the WeChat OAuth2 code-for-token exchange. Its response carries the access_token and
     * openid that GET_WX_USER needs, so this call has to come first. It is independent of HOST.
     */
    val GET_UNIONID = host("https://api.weixin.qq.com") + "/sns/oauth2/access_token"//微信获取unionID
    /**
     * Shares host() with GET_UNIONID, so one HOST_PROPERTY value redirects both WeChat calls. No
     * gateway path is added here, so a replacement server has to answer at "/sns/userinfo" from
     * its root, unlike the HOST-based endpoints.
     */
    val GET_WX_USER = host("https://api.weixin.qq.com") + "/sns/userinfo"//微信获取user信息
    /**
     * Goes to the app backend under the gateway rather than the WeChat host used just above. The
     * override therefore reaches it through HOST, with the "/app-gateway/" segment included.
     */
    val CHECK_WECHAT = HOST + "checkWatchWx"
    /**
     * Like every HOST endpoint, the final URL is fixed at construction. A test that sets
     * HOST_PROPERTY must do so before creating the Api instance for this URL to use the override.
     */
    val GET_VERSION = HOST + ("apk/info")

    //register and login
    //注册
    val REG = HOST + ("register-new")

    /**
     * A separate constant from REG, with its own path. The two registration URLs do not share a
     * segment, so each can change on its own.
     */
    val REG_V2 = HOST + ("register2019")

    //普通登录
    val REG_NORMAL = HOST + ("token-phone-code/general")

    //注册码激活登录
    val REG_CODE = HOST + ("registerCode")

    //微信验证码登录
    val WX_TOKEN = HOST + ("wx-login")

    //扫码登录授权
    val POST_SCAN_LOGIN = HOST + ("login-authorization")

    //普通绑定微信
    val WX_NORMAL_BIND = HOST + ("bind-wx-phone/general")

    //普通绑定微信验证码
    val WX_NORMAL_SMS = HOST + ("wx-send-sms")

    //发送手机验证码
    val REG_SMS = HOST + ("send-sms")

    //注销获取验证码
    val Logout_SMS = HOST + ("sendCancelSmsCode")

    // 注销账号请求
    val Logout_APPLY = HOST + ("applyAccountCancel")

    //用户忘记密码响应
    val FORGET_SMS = HOST + ("forget")


    //app-gateway
    //获取图形验证码
    val GET_CODE_IMG = HOST + ("captcha/image")

    //校验图形验证码
    val GET_CODE_IMG_VERIFY = HOST + ("captcha/verify")

    //common
    //obtain user info
    val GET_USER_INFO = HOST + ("user/userInfo")

    // $string/password
    val MODIFY_PASSWORD = HOST + ("password")

    //修改密码
    val UPDATE_PASSWORD = HOST + ("user/password")

    //修改来信邮箱
    val UPDATE_EMAIL = HOST + ("user/email")

    //通用上传文件
    val UPLOAD_FILE = HOST + ("t/file/addSingleFile")
    /**
     * Differs from UPLOAD_FILE only in the last segment under "t/file/". Both inherit any change
     * to HOST together.
     */
    val UPLOAD_FILES = HOST + ("t/file/addFiles")

    //获取oss储存凭证
    val GET_OSS = HOST + ("file/ossNew")
    /**
     * Kept alongside GET_OSS under the same "file/" prefix. Moving a caller between the two
     * changes only the final path segment, not the host or the gateway.
     */
    val GET_OSS_OLD = HOST + ("file/oss")

    //保存上传的文件信息
    val UPDATE_FILE_INFO = HOST + ("file/info")
    /**
     * Plural form of UPDATE_FILE_INFO under the same "file/" prefix. It has no placeholder, so
     * what it sends is left entirely to the caller.
     */
    val UPDATE_FILE_INFOS = HOST + ("file/infos")

    //修改基本信息
    val UPDATA_USER_INFO = HOST + ("user/update")

    //意见反馈
    val POST_FREE_BACK = HOST + ("feedback/submit")

    //问题收集式获取反馈
    val POST_LOG = HOST + ("feedback/oneSubmit")

    ///oss/url
    val GET_OSS_AUTH = HOST + ("oss/url")

    //getall user right
    val GET_APPROVER_SCHOOL = HOST + ("approval-user/approval-power")

    //获取学校辅导员
    val GET_SCHOOL_INSTRUCTOR = HOST + ("instructorUserPage")

    //获取当前学年
    val GET_SCHOOL_YEAR = HOST + ("ctGrades/currentTermOfGradeList")

    //通过班级id查询班级别名
    val QUERY_CLASS_ID_TO_INFO = HOST + ("university/class-major-faulty-info-list-new")

    //获取所有院校接口
    val GET_ALL_SCHOOL = HOST + ("allUniversity")

    //所有可报名的班级
    val GET_ALL_CLASS = HOST + ("allSelectUniversity")

    //根据自己的院校id查 可用的班级
    val GET_SCHOOL_ALL_CLASS = HOST + ("allSelectById")

    //根据院校id查询所有可选学院、专业、班级
    val GET_UNIVERSITY_CLASS = HOST + ("getAllSelectDTOById")

    //根据院校学院id查专业
    val GET_CLASS_BY = HOST + ("allClass/")

    //根据专业查询班级
    val GET_PERFECT = HOST + ("allClass/")

    //完善用户信息
    val POST_USER_INFO = HOST + ("perfect/ordinary-user")

    //获取主页专业列表
    val GET_MAIN_MAJOR = HOST + ("major/index")

    //主页后5个 专业展示
    val GET_MORE_MAJOR = HOST + ("major/more")

    //专业详情页内容
    val GET_MAJOR_OBJ = HOST + ("major/recommend-detail")

    //专业详情页获取所有专业
    val GET_COURSE_ALL = HOST + ("course/twoIndexCourse")

    //专业详情中的课程列表
    val GET_COURSE_LIST = HOST + ("course/pageCourse")

    //精品课程 course列表 获取自定义大分类二级目录下的课程列表
    val GET_GREATE_COURSE_LIST = HOST + ("course/pageCustomCourseInfo")

    //专业详情点击专业后展示课程详情
    val GET_VIDEO_OBJ = HOST + ("user/videoDetail")

    //课程详情
    val GET_COURSE_OBJ = HOST + ("course/courseDetailAndDescription")

    //课程详情评价
    val GET_COURSE_COMMENTS = HOST + ("course/comments")

    //实操资料
    val GET_COURSE_SOURCE = HOST + ("user/getSubjectDataByCourseId")

    //报名即添加学习计划
    val POST_ADD_PLAN = HOST + ("user/learnCourse")

    //课程视频播放完成回调
    val POST_VIDEO_COMPlETE = HOST + ("user/learnedVideo")

    //获取视频播放令牌
    val GET_VIDEO_STS = HOST + ("vodSts/token")

    // 获取OBS视频播放URL
    val GET_VIDEO_OBS = HOST + "obs/courseware-temporary?objectKey=%s"

    //获取视频播放地址
    val GET_VIDEO_URL = HOST + ("vod/play/")

    //单个课程+老师的评价
    val POST_COURSE_COMMENT = HOST + ("user/saveSubjectScore")

    ///user/saveSubjectAnswer POST
    val POST_DIFFICULT_COMMENT = HOST + ("user/saveSubjectAnswer")

    //默认学习课程
    val GET_COURSE = HOST + ("course/courseInfo")

    ///message/read-message POST
    val POST_READ_MESSAGE = HOST + ("message/read-message")

    //主页的消息专区
    val GET_MESSAGE_LIST = HOST + ("message/messageList")

    //底tab红点
    val GET_RED_POINT = HOST + ("message/instationCount")

    //学习计划的推荐课程
    val GET_COURSE_RECOMMEND = HOST + ("course/selectedCourse")

    //首次登录时获取用户感兴趣标签
    val GET_USER_SELECT_LABEL = HOST + ("courseCategory/getIndexHobby")

    //所有标签
    val GET_ALL_LABEL = HOST + ("courseCategory/getHobbyCategory")

    //获取所有一级标签和点击一级标签获取二级标签
    val GET_ALL_CATEGORY = HOST + ("getAllCategoryList")

    // 获取所有大分类
    val GET_GREAT_CATEGORY = HOST + ("highCategories")

    //搜索
    val GET_SEARCH_COURSE = HOST + ("course/searchCourse")

    //banner轮播图
    val GET_BANNER = HOST + ("banner/list")

    //热门搜索
    val GET_HOT_SEARCH = HOST + ("course/search/hot-search")

    //最近搜索
    val GET_SEARCH_HIS = HOST + ("course/search/recent-search")

    //删除搜索历史
    val DELETE_SEARCH_HIS = HOST + ("course/search/delete-recent")

    //获取我的答疑列表
    val GET_MY_DIFFICULT = HOST + ("user/userAnswer")

    //获取所有答疑列表
    val GET_ALL_DIFFICULT = HOST + ("answer/allAnswer")

    //删除我的答疑
    val DEL_MY_DIFFICULT = HOST + ("user/userAnswer/delete")

    //获取某条答疑
    val GET_DIFFICULT_OBJ = HOST + ("answerDetail")

    //问题银行接口
    //获取题库可用标签
    val GET_QUES_LABEL = HOST + ("category/getAllCategory")

    //随机智能练习生成试卷 试做应该的
    val GET_QUES_PRACTICE = HOST + ("practiceType/practice")

    // 获取练习试卷列表,这是做的正式考试
    val GET_QUES_PAPER = HOST + ("practiceType/paper")

    //随机印象组卷
    val GET_QUES_ERR = HOST + ("questionError/random")

    //查询试卷情况/取题成功后发送答案
    val POST_TEST_RESULT = HOST + ("paperResult/exerciseSubmit")

    //获取结果
    val GET_TEST_REPORT = HOST + ("paperResult/result")

    //作业提交
    val POST_TEST_WORK = HOST + ("t/student/submit")

    //今天是否提交过作业
    val CHECK_TEST_WORK = HOST + ("t/student/checkSubmitApp")

    //获取作业审核批改情况
    val GET_WRONG_WORK = HOST + ("t/student-work-result/mistake-question/practice?size=10")

    /**
     * Holds the same string as GET_WORK_QUES_LIST further down. The two are separate vals, so
     * editing one path does not change the other. The same holds for the pairs GET_CLASS_BY and
     * GET_PERFECT, T_SIGN_CONFIRM and T_GET_SIGN_STATUS, POST_QUES_UNCOLLECT and DEL_COLLECT_QUES,
     * and GET_EXAM_CLASS_LIST and GET_WORK_CLASS_LIST.
     */
    val GET_WRONG_WORK_RESULT = HOST + ("t/student/studentWorkInfo")

    //问题解析
    val GET_QUES_PARSE = HOST + ("practice/getQuestionAnalysis")

    //编辑做题笔记
    val POST_QUES_NOTE = HOST + ("notes/saveOrUpdateNotes")

    //编辑学习笔记
    val POST_COURSE_NOTE = HOST + ("user/saveStudyNote")

    //收藏题目
    val POST_QUES_COLLECT = HOST + ("collection/collectQuestion")

    //取消关注题目
    val POST_QUES_UNCOLLECT = HOST + ("collection/cancelCollection")


    //获取错题本
    val GET_WRONG_BOOK = HOST + ("questionError/pagePaper")

    //错题本解析专用
    val GET_WRONG_OBJ = HOST + ("question/getPaperErrorQuestion")

    //错题后再做一次
    val GET_WRONG_TEST = HOST + ("questionError/paper")

    //记录最近考试
    val GET_QUES_RECORD = HOST + ("paperResult/pageResult")

    //最近学习 new
    val GET_STUDY_RECORD = HOST + ("course/pageLately")

    //owner progress and ends
    val GET_OWNER_STUDY_RECORD = HOST + ("course/courseRecordInfo")

    //移除学习计划
    val REMOVE_TO_PLAN = HOST + "removeCourseByApp"

    //查询当前用户学习评价  GET
    val GET_USER_ASSESS = HOST + ("appraise/getUserAppraiseInfo")

    //题库里的收藏的题
    val GET_COLLECT_QUES = HOST + ("collection/pageCollection")

    //收藏的课程列表
    val GET_COLLECT_COURSE = HOST + ("user/like/course")

    //题库-习题笔记
    val GET_NOTE_QUES_LIST = HOST + ("notes/pageNotes")

    //获取课程笔记
    val GET_NOTE_COURSE_LIST = HOST + ("user/pageStudyNote")

    //关注课程
    val POST_COLLECT_COURSE = HOST + ("course/like")

    //取消关注课程
    val DEL_COLLECT_COURSE = HOST + ("course/consoleLike/")

    //取消关注习题
    val DEL_COLLECT_QUES = HOST + ("collection/cancelCollection")

    //批量取消关注
    val DEL_COLLECT_COURSES = HOST + ("course/batchCancelLike")

    //批量删除学习笔记
    val DEL_NOTE_COURSES = HOST + ("user/batchDeleteNote")

    //批量删除习题笔记
    val DEL_NOTE_QUES = HOST + ("notes/batchDelete")

    //试题纠错
    val POST_ERROR = HOST + ("correction/saveCorrection")

    //题库根据错的题ID请求题和解析
    val GET_QUES_AND_PARSE = HOST + ("question/getQuestionDetail")

    //obj课表
    val GET_OFFLINE_TABLE = HOST + ("user/classes-timetable")

    //obj课表
    val GET_OFFLINE_TABLE_TEACHER = HOST + ("user/classes-timetable/teacher")

    //待批改
    val GET_WORK_NOT = HOST + ("t/student/page?commit=2")

    //已完结
    val GET_WORK_END = HOST + ("t/student/page?commit=3")

    //审批
    val GET_WORK_NOT_CHECK = HOST + ("t/student/page?commit=0")

    //审批
    val GET_WORK_IS_CHECK = HOST + ("t/student/page?commit=1")

    //school problems list
    val GET_WORK_QUES_LIST = HOST + ("t/student/studentWorkInfo")

    //获取学年
    val GET_SCHOOL_CTTERMS_2 = HOST + ("ctTerms/listByUniversityId")

    //获取当前学期
    val GET_SCHOOL_CTTERMS = HOST + ("ctTerms")

    //班级列表
    val GET_CLASS_LIST = HOST + ("class-manage/query-my-class-for-phone")

    //关注班级总数
    val GET_CLASS_STU_NUM = HOST + ("class-manage/query-semester")

    //获取班级课程
    val GET_CLASS_LESSON = HOST + ("class-manage/query-course")

    //班级作业列表
    val GET_CLASS_WORK_LIST = HOST + ("class-manage/twork-list")

    //班级考试列表
    val GET_CLASS_TEST_LIST = HOST + ("class-manage/tpaper-list")

    //班级在线答疑列表
    val GET_CLASS_ONLINE_LIST = HOST + ("class-manage/subject-list")

    //班级作业详情
    val GET_CLASS_WORK_REPORT = HOST + ("class-manage/twork-sign")

    //班级考试详情
    val GET_CLASS_TEST_REPORT = HOST + ("class-manage/tpaper-sign")

    //班级在线答疑详情
    val GET_CLASS_ONLINE_REPORT = HOST + ("class-manage/subject-sign")

    //学生作业详情
    val GET_STUDENT_WORK_LIST = HOST + ("class-manage/twork-sign-student")

    //学生考试详情
    val GET_STUDENT_TEST_LIST = HOST + ("class-manage/tpaper-sign-student")

    //学生在线答疑
    val GET_STUDENT_ONLINE_LIST = HOST + ("class-manage/subject-sign-student")

    // 获取班级缴费情况
    val GET_CLASS_PAY = HOST + ("class-manage/sign-cost")

    //获取老师任教的班级
    val GET_TEACH_CLASS = HOST + ("sign_class/student")

    //获取老师术课记录
    val GET_CLASS_SIGN_RECORD = HOST + ("sign_class/record")

    //班级详情
    val GET_CLASS_SIGN_INFO = HOST + ("sign_class/details")

    //班级签到
    val DO_CLASS_SIGN_IN = HOST + ("sign_class")

    //获取老师教学课程 GET
    val GET_TEACH_COURSE = HOST + ("sign-course/course-list")

    //获取签到码
    val GET_COURSE_SIGN_CODE = HOST + ("sign-course/sign-code")

    //签到详情
    val GET_COURSE_SIGN_INFO = HOST + ("sign-course/detail")

    //老师发起签到
    val GET_START_SIGN_TEACHER = HOST + ("sign-course/record-start")

    //获取排除位置
    val GET_EX_LOCATION = HOST + ("sign-course/location")

    //课堂签到
    val DO_COURSE_SIGN_IN = HOST + ("sign-course/course-sign")

    //获取个人签到记录列表
    val GET_USER_SIGN_RECORD = HOST + ("sign-user/record")

    //获取个人签到
    val GET_START_SIGN_DATE = HOST + ("sign-user/record-start")

    //获取某天的签到记录
    val GET_SIGN_RECORD_FOR_DATE = HOST + ("sign-user/sign-list")

    //个人拍照签到
    val DO_SIGN_IN = HOST + ("sign-user/student-sign")

    //获取最近签到记录
    val GET_LAST_SIGN = HOST + ("sign-user/recent-sign")

    //老师是否有发起签到权限
    val T_SIGN_CONFIRM = HOST + ("sign/start-sign/confirm")

    //老师查询签到状态
    val T_GET_SIGN_STATUS = HOST + ("sign/start-sign/confirm")

    //获取教师课表
    val GET_TEACH_CLASS_V2 = HOST + ("sign/class-list")

    //线下课结束签到
    val END_SIGN_IN = HOST + ("sign/finish-sign/")

    //获取老师的教学课表
    val GET_TEACH_LESSON = HOST + ("class-manage/current-teach-course")

    //发起签到
    val START_SIGN_IN = HOST + ("sign/start-sign")

    //重发发起签到
    val RESTART_SIGN_IN = HOST + ("sign/restart-sign")

    //取消签到
    val CANCEL_SIGN_IN = HOST + ("sign/cancel-sign/%d/%d")

    //更新本次签到码
    val UPDATE_SIGN_CODE = HOST + ("sign/update-refresh-time")

    //查询当前进行中有效签到
    val GET_SIGN_STATE = HOST + ("sign/query-current-sign")

    //刷新本次签到的签到人数
    val REFRESH_SIGN_NUM = HOST + ("sign/refresh-sign-user-count/%d/%d")

    //所有班级
    val GET_SIGN_CLASS_LIST = HOST + ("history/%d/class/info")

    //所有班级
    val GET_SIGN_CLASS_INFO_LIST = HOST + ("history/%d/class")

    //所有班级明细
    val GET_SIGN_STUDENT_LIST = HOST + ("history/%d/student")

    //所有班级明细
    val GET_SIGN_STUDENT_LIST2 = HOST + ("history/%d/student/total")

    //学生签到
    val SIGN_IN_STU = HOST + ("sign-user/sign")

    //学生最新版本签到
    val SIGN_IN_OFFLINE_STU2 = HOST + ("sign-user/sign/offline-new")

    //老版本 历史签到
    val SIGN_IN_OFFLINE_STU = HOST + ("sign-user/sign/offline")

    //可补签页签到列表
    val GET_SIGN_LIST_STU = HOST + ("sign-user/allow-sign-list")

    //签到记录列表
    val GET_SIGN_RECORD_LIST_STU = HOST + ("sign-user/sign-record")

    //补签申请
    val POST_RESIGNIN_STU = HOST + ("retroactive/apply")

    //审批补签
    val PUT_APPROVE_SIGN = HOST + ("retroactive/apply/sign/%d/%d/%d")

    //查询本次签到状态
    val GET_ATTENDANCE_STATUS = HOST + ("sign/user/%d/leave")

    //获取学生签到状态(可否修改)
    val GET_SIGN_MODIFY_STATUS = HOST + ("status/%d")

    //是否可以清除异常
    val GET_SIGN_CLEAR_STATUS = HOST + ("sign-exception/can-clear")

    //判断是否给予修改签到权限
    val GET_MODIFY_SWITCH = HOST + "history/numberOfJudgments"

    //教师端清除异常
    val POST_CLEAR_STATUS = HOST + "sign/clear-error/"

    //教师修改签到状态
    val POST_MODIFY_STATUS = HOST + "history/%d/student/status/%d"

    //老师平课表签到
    val POST_T_RESIGN_LIST = HOST + "retroactive"

    //获取待补签
    val POST_STU_RESIGN_LIST = HOST + "retroactive/student"

    //待补签签到列表接口
    val GET_RESIGN_STU = HOST + "retroactive/%d/student"

    //待补签签到列表接口
    val GET_RESIGN_T = HOST + "retroactive/%d/teacher"

    //获取未操作学生
    val GET_SIGN_DETAIL_STU = HOST + "history/signBatch/%d/student"

    // 获取待解决的申请
    val POST_T_SIGN_RECORD_LIST = HOST + "history"

    //批量添加查错答案
    val POST_WRONG_RESULT = HOST + ("work_mistake_question")

    //根据作业id获取错题详情
    val GET_HOME_WORK_INFO = HOST + ("work_mistake_question")

    //模糊查询习题列表
    val GET_HOME_WORK_WRONGS = HOST + ("work_mistake_question/fuzzy")

    //获取习题诊断结果
    val GET_WRONG_RESULT = HOST + ("work_mistake_question/batch")

/****************** student 作业复测**********************/
    //获取复测习题列表
    val GET_REPEAT_QUES = HOST + ("twork/practice/practiceWorkInfo")

    //获取复测结果
    val GET_REPEAT_RESULT = HOST + ("twork/practice/practiceInfo")

    //获取上次复测
    val GET_REPEAT_LAST = HOST + ("twork/practice/lastPractice")

    //获取是否提交过测试
    val GET_WORK_STATE = HOST + ("t/student/workResultExist")

    /**
     * Shares the "t/student/" prefix with GET_WORK_STATE and differs only in the last segment. No
     * query is embedded, so callers start their own with "?".
     */
    val GET_WORK_STATE2 = HOST + ("t/student/getState")

    //提交测验结果
    val POST_REPEAT_RESULT = HOST + ("twork/practice/submit")

/************************ QA **************************/

    //获取中间内容
    val GET_QA_ITEM = HOST + ("detail/category/")

    //获取ABC 列表
    val GET_QA_TREE = HOST + ("cate/tree")

    //根据中间目录ID获取问题内容
    val GET_QA_CONTENT = HOST + ("detail")

/********************* 教师端应用中心作业管理  **********************/
    //未发起作业列表
    val GET_NOT_ISSUE_WORK = HOST + ("t/twork/pageCheckedWork")

    //已发起作业列表
    val GET_ISSUE_WORK = HOST + ("t/twork/pageIssuedWork")

    //发起作业
    val DO_WORK_ISSUE = HOST + ("t/twork/release")

    //获取对应各班级的日程安排
    val GET_COURSE_TABLE_TIME = HOST + ("t/twork/getClassesTimetableInfos")

/********************* 教师端应用中心试卷管理  **********************/
    //未提交试卷列表
    val GET_NOT_COMMIT_EXAM_LIST = HOST + ("t-paper/paperinfo?submit=0")

    //未批改试卷列表
    val GET_NO_CHECKED_EXAM_LIST = HOST + ("t-paper/paperinfo?checked=0&submit=1")

    //已批改试卷列表
    val GET_CHECKED_EXAM_LIST = HOST + ("t-paper/paperinfo?checked=1&submit=1")

    //获取试卷内容详情
    val GET_EXAM_INFO = HOST + ("t-paper/not-submit/")

    //提交试卷
    val POST_EXAM_ANSWER = HOST + ("t-paper/savepaper")

    //未发布试卷列表
    val GET_NOT_ISSUE_EXAM_LIST = HOST + ("t/paper/page")

    //已发布试卷列表
    val GET_ISSUE_EXAM_LIST = HOST + ("t/paper/published/page")

    //发布试卷
    val POST_ISSUE_EXAM = HOST + ("t/paper/checked-publish")

    //对应班级试卷结果
    val GET_EXAM_RESULT = HOST + ("t-paper/student-paper")

    //获取班级列表
    val GET_EXAM_CLASS_LIST = HOST + "class-manage/query-my-class-notGraduated-v2"

    //获取班级列表
    val GET_CARE_CLASS_LIST = HOST + "class-manage/query-my-class-notGraduated"

    //获取班级列表
    val GET_WORK_CLASS_LIST = HOST + "class-manage/query-my-class-notGraduated-v2"

    //试卷提交情况
    val GET_EXAM_STATUS = HOST + "t-paper/submit-status"

    //试卷发布状态
    val GET_EXAM_PUBLISH_STATUS = HOST + "t-paper-class-relation/is-view/%d/%d"

    //获取服务器时间
    val GET_SERVICE_TIME = HOST + "t/paper/server-time"

    //删除未发试卷
    val DELETE_EXAM_LIST = HOST + "t/paper/"

    //识别二维码类型
    val GET_QR_CODE_TYPE = HOST + "qr_code/qrCode"

    //二维码相关请求体
    //点读视频
    val GET_QR_CODE_VIDEO = HOST + "qr_code/pointVideo/"

    //微课
    val GET_QR_CODE_LESSON = HOST + "qr_code/microLesson/"

    //作业
    val GET_QR_CODE_WORK = HOST + "qr_code/qrWork/"

    //课件
    val GET_QR_CODE_COURSEWARE = HOST + "qr_code/courseWare/"

    //获取图书详情
    val GET_BOOK_INFO = HOST + "bar-code/book-info"

    //获取图书相关课件和视频
    val GET_BOOK_COURSE_WARE = HOST + "bar-code/get-course-ware/"

    //添加图书至书架
    val POST_BOOK_RACK = HOST + "bar-code/insert-book"

    //获取自己绑定的图书列表
    val GET_BOOKS_RACK = HOST + "bar-code/list-bookcase"

    //获取自己绑定的图书课件列表
    val GET_COURSE_WARE = HOST + "bar-code/list-course-name"

    //获取自己绑定的图书作业列表
    val GET_BOOK_WORK = HOST + "bar-code/get-work/"

    //获取自己绑定的图书视频
    val GET_BOOK_VIDEO = HOST + "bar-code/get-url"

    //删除自己绑定的书籍
    val DEL_BOOK_RACK = HOST + "bar-code/delete"

    //获取普通/默认班级插班生、转专业生考试报告列表
    val GET_P_TEST_REPORT_LIST = HOST + "classes-test-report"

    //普通/默认班级插班生、转专业生获取自己的考试报告
    val GET_P_TEST_REPORT_USER = HOST + "classes-test-report/user/test-report"

    //查询普通/默认班级插班生、转专业生考试报告获取学生列表
    val GET_P_TEST_REPORT_USERS = HOST + "classes-test-report/user"

    //查询普通/默认班级插班生、转专业生考试报告获取学生最新考试报告
    val GET_P_TEST_REPORT_CLASS_NEW = HOST + "classes-test-report/user/test-report/newest"

    //查询普通/默认班级插班生、转专业生获取某场报考试交考试报告查询
    val GET_P_TEST_REPORT_CLASS = HOST + "classes-test-report/%s"

/********************** 1.0登录统一 ************************/

    //新版 注册获取验证码 : 注册 、 登录 都使用的相同的接口
    val REG_GET_CODE = HOST + "user-info/send-code"

    //新版验证验证码是否一致 : 注册 、 登录 都使用的相同的接口
    val REG_VERIFY = HOST + "user-info/verify"

    //新版 注册，获取验证码成功以后调用：需要填写中年人信息 : 注册 、 登录 都使用的相同的接口
    val REG_REGISTER = HOST + "user-info/register"

    //社区 检查用户注册状态
    val REG_CHECK = HOST + "user-info/check"

    //修改手机号获取验证码
    val MODIFY_PHONE_CODE = HOST + "user-info/phone-code"

    //修改手机号
    val MODIFY_PHONE = HOST + "user-info/phone-update"

    //判断该用户的角色（老师、学生、中年人）
    val CHECK_ROLE = HOST + "authentication"

    //老师来生成派发班级使用的随机串
    val CREATE_AUTH_CODE = HOST + "class-manage/%d/authentication/code"

    //获取提交申请班级的申请详情
    val GET_APPLY_DETAILS = HOST + "join-class-apply/getStudentWaitCheckRecord"

    //解除微信绑定
    val GET_RELEASE_WECHAT = HOST + "relieve"

    //解除微信绑定验证码
    val GET_RELEASE_WECHAT_CODE = HOST + "send-relieve"

    //验证输入的微信验证码
    val POST_WECHAT_CODE = HOST + "verify-wechat"

    //查询微信是否注册
    val GET_REG_STATUS = HOST + "check"

    //微信登录绑定手机号
    val POST_REG_BIND_WECHAT = HOST + "new-bind-wx-phone/general"

    //微信登录绑定手机号验证码
    val POST_VERIFY_BIND_WECHAT = HOST + "wx-code-verify"

    //微信登录
    val LOGIN_WX_V2 = HOST + "wx-new-login"

    //学生修改昵称
    val UPDATE_NICNAME = HOST + "update-nick"
    // 学生获取昵称 new
    val GET_NICNAME = HOST + "get-nick"

    //学生端绑定微信
    val POST_BIND_WX_USER = HOST + "bound-wechat"
    //查询银行要预留的手机号
    val GET_BANK_INFO = HOST + "user-info/bank/"

    // 根据用户id查询接口
    val GET_USER_TEL_INFO = HOST + "user-info/get-connection/"

    //转接口
    //人员转接
    val GET_USER_ROLE = HOST + "user-info/handover"


/********************** 智慧校园 ************************/

    //请假老师及审批人信息
    val GET_ATTENDANCE_TEACHERS = HOST + "leave/info/"

    //获取请假列表
    val GET_ATTENDANCE_LIST = HOST + "leave/leave-list"

    //查询请假
    val GET_ATTENDANCE_OBJ = HOST + "leave/leave/"

    //查询续请假
    val GET_ATTENDANCE_CONTINUE_OBJ = HOST + "leave/leave-continue/"

    //查询销假
    val GET_ATTENDANCE_CANCEL_OBJ = HOST + "leave/leave-cancel/"

    //点击列表后查询详情
    val GET_STU_ATTENDANCE_DETAILS = HOST + "leave/detail/%d/%d"

    //检测是否需要家长审批
    val ATTENDANCE_PARENT_SWITCH = HOST + "leave-setting/check"

    //申请请假
    val APPLY_ATTENDANCE = HOST + "leave/leave"

    //获取请假审批进度
    val GET_ATTENDANCE_APPROVE_STATUS = HOST + "leave/state"

    //申请销假
    val APPLY_ATTENDANCE_CANCEL = HOST + "leave/leave-cancel"

    //申请续请假
    val APPLY_ATTENDANCE_CONTINUE = HOST + "leave/leave-continue"

    //检查是否可以撤回
    val GET_REPEAL_STATUS = HOST + "leave/withdraw/switch/%d/%d"

    //以请假id检测是否可以撤回
    val GET_REPEAL_STATUS2 = HOST + "leave/withdraw/state-check/%d/%d"

    //请假申请撤回
    val REPEAL_ATTENDANCE = HOST + "leave/withdraw/%d/%d"

    //获取撤回列表
    val GET_REPEAL_ATTENDANCES = HOST + "leave/withdraw/student/list"


/********************** 审批中心 ************************/

    //获取待审批列表
    val GET_APPROVE_ATTENDANCE_LIST = HOST + "approval/list/"

    //已审批
    val GET_APPROVED_ATTENDANCE_LIST = HOST + "approval/list-record/"

    //根据审批人id获取有审批权限的班级
    val GET_APPROVE_LIST = HOST + "approval-user/list-leave"

    //获取不显示撤销的人员
    val GET_NOT_CANCEL_LIST = HOST + "approval/list-student"

    //查询班级人员
    val GET_CLS_LIST = HOST + "instructor/list-class"

    //审批请假申请
    val APPROVE_ATTENDANCE = HOST + "approval/leave"

    //审批续假申请
    val APPROVE_CONTINUE = HOST + "approval/continue"

    //审批销假申请
    val APPROVE_CANCEL = HOST + "approval/cancel"

/********************** 换/插/转班 ************************/

    //申请调班
    val APPLY_CHANGE_CLASS = HOST + "class-change/student/apply/from/%d/to/%d"

    //调班审批列表
    val GET_CHANGE_CLASS_LIST = HOST + "class-change/student"

    //调班审批详情
    val GET_CHANGE_CLASS_OBJ = HOST + "class-change/"

    //审批调班
    val APPROVE_CHANGE_CLASS = HOST + "class-change/"

    //换班学生列表
    val GET_CHANGE_STU_LIST = HOST + "class-change/class/"

    //判断是否拥有听课权限
    val GET_COURSE_AUTH = HOST + "class/relation/auth"

    //判断是否拥有视频
    val GET_VIDEO_AUTH = HOST + "course-permission/user/authorization"

/********************** 我的课表 ************************/

    //获取学生所在院校
    val GET_STU_SCHOOLS = HOST + "university/findStudentUniversityList"

    //获取老师任教院校
    val GET_T_SCHOOLS = HOST + "university/findTeachUniversityList"

    //获取当前教学周的课表列表
    val GET_SCHOOL_CALENDAR =
        HOST + "ctTermCalenderItems/calenderItemListByCurrentTermAndWeekNumber"

    //大学开学时间时间后加第n教学周startTime,endTime (GET LIST)
    val GET_SCHOOL_WEEK = HOST + "ctTermCalenderItems/currentTermOfWeekNumberList"

    //当前周 (GET STRING)
    val GET_SCHOOL_WEEK_NUM = HOST + "ctTermCalenderItems/currentWeekNumber"

    //学生课表
    val GET_CLASS_SCHEDULE_STU = HOST + "course-table/student"

    //老师课表
    val GET_CLASS_SCHEDULE_T = HOST + "course-table/teacher"

    //申请调课
    val APPLY_CHANGE_LESSON = HOST + "adjust-course/teacher"

    //调课申请记录列表
    val GET_CHANGE_LESSON_LIST = HOST + "adjust-course/teacher"

    //调课申请记录详情
    val GET_CHANGE_LESSON_OBJ = HOST + "adjust-course/teacher/detail"

    //目标时段是否冲突
    val GET_TARGET_TABLE_STATUS = HOST + "adjust-course/check-timetable-collide"

    //调课审批列表
    val GET_CHANGE_LESSON_APPROVE_LIST = HOST + "adjust-course/course-adjust-record"

    //调课审批列表
    val GET_CHANGE_LESSON_APPROVE_OBJ = HOST + "course-table/teacher"

    //审批接口
    val APPROVE_CHANGE_LESSON = HOST + "adjust-course/teacher"

    //当前周数
    val GET_SCHOOL_TERM_WEEK_NUM = HOST + "adjust-course/week"

    //当前学期 term-current
    val GET_SCHOOL_TERM = HOST + "adjust-course/term-current"

    //当前学期日历 week-calender
    val GET_SCHOOLCALENDER = HOST + "adjust-course/week-calender"

    //班级课表 class-timetable
    val GET_SCHOOL_CLASS_TABLE = HOST + "adjust-course/class-timetable"

/********************** 微专业 ************************/
    //公共列表 column/listAllColumns
    val GET_COLUMN_LIST = HOST + "column/listAllColumns"

    /**
     * Resolved against HOST like the rest of this section, with no placeholder or query. Callers
     * supply whatever they send in their own query or body.
     */
    val GET_MAJOR_LIST = HOST + "column/categoryInfo"

    // MINI专业下的课程 column/pageCourseCourseId
    val GET_MAJOR_COURSE_LIST = HOST + "column/pageCourseCourseId"

/********************** 电台APP ************************/

    //获取电台老师
    val GET_RADIO_TEACHERS = HOST + "t-course-ware-broadcast/teachers"

    //获取广告资源
    val GET_CLOUD_RESOURCE = HOST + "t-course-ware-broadcast/resources"

    //获取课程
    val GET_CLOUD_COURSE_WARE = HOST + "t-course-ware-broadcast/broadcast-list"

    //获取学生所属院校
    val GET_CLOUD_COURSE_SCHOOLS = HOST + "university/findByStudentId"

    //获取学生所属院校全部码
    val GET_CLOUD_COURSE_SCHOOLNUM = HOST + "university/findByStudentId"

    //获取课程
    val GET_CLOUD_COURSE_LESSONS = HOST + "qrbook/video/books"

    //获取课程详情
    val GET_CLOUD_COURSE_DETAILS = HOST + "qrbook/video/book/%d/suffixes"


/********************** 统计 ************************/

    //班级签到
    val GET_CLASS_SIGN_STATISTICS = HOST + ("history/semester/class")

    //学生签到列表
    val GET_CLASS_SIGN_STUDENTS = HOST + ("history/semester/class/students")

    //获取班级所属所有学生的签到信息
    val GET_CLASS_SIGN_USER = HOST + ("history/user/%d/info")

    //获取当前登录用户名下所有用户的签到信息
    val GET_CLASS_SIGN_USERS = HOST + ("history/semester/users")

    //获取当前登录用户的签到数据
    val GET_CLASS_SIGN_OWER = HOST + ("history/semester/user")

    //班级考勤
    val GET_CLASS_ATT_STATISTICS = HOST + ("leave/class")

    //学生考勤列表
    val GET_CLASS_ATT_STUDENTS = HOST + ("leave/list-class")

    //获取班级所属所有学生的考勤信息
    val GET_CLASS_ATT_USER = HOST + ("leave/list-student")

    //获取当前登录用户名下所有用户的考勤信息
    val GET_CLASS_ATT_USERS = HOST + ("leave/student")

    // 班级作业考试统计
    val GET_CLASS_WORK_STATISTICS = HOST + ("t/twork/semester/class")

    //学生作业列表
    val GET_CLASS_WORK_STUDENTS = HOST + ("t/twork/semester/class/%d")

    //获取当前登录用户的班级作业信息
    val GET_CLASS_WORK_USER = HOST + ("t/twork/semester/user/%d")

    //获取当前登录用户名下所有用户的班级作业信息
    val GET_CLASS_WORK_USERS = HOST + ("t/twork/semester/users")

    // 班级考试统计
    val GET_CLASS_EXAM_STATISTICS = HOST + ("t-paper/class-passed")

    // 学生考试列表
    val GET_CLASS_EXAM_USER = HOST + ("t-paper/class-list")

    //获取班级所属所有学生的班级考试信息
    val GET_CLASS_EXAM_STUDENTS = HOST + ("t-paper/student-list")

    //获取当前登录用户的班级考试信息
    val GET_OWER_EXAM_STATISTICS = HOST + ("t-paper/student-passed")

    /**
     * The segment mixes underscores with mixed case. URL paths are case-sensitive, so the spelling
     * has to be kept exactly for the request to reach the same route.
     */
    val GET_SCHOO_ROLL = HOST + ("selectAll_userId_universityId")

    // 班级失联统计
    val GET_CLASS_ONLINE_STATISTICS = HOST + ("schoolLeaveBackApp/detention")

    // 辅导员 重点关注学生列表
    val GET_OS_CAREFUL_TASKS = HOST + ("sign/abnormal/communication-task/list")

    // 辅导员联络教师创建接口
    val ADD_CAREFUL_INFO = HOST + ("sign/abnormal/communication-record/add")

    // 辅导员联络教师编辑接口
    val UPDATE_CAREFUL_INFO = HOST + ("sign/abnormal/communication-record/update")

    // 辅导员联络教师详情接口
    val GET_CAREFUL_DETAILS = HOST + ("sign/abnormal/communication-record/get")

    //获取全部重点关注班级
    val GET_CLASS_CAREFUL_LIST = HOST + ("sign/abnormal/class/communication-overview")

    //重点关注-学生标星列表
    val GET_STU_CAREFUL_LIST = HOST + ("sign/abnormal/student/communication-overview")

    //查询我的任务绑定了什么类型的任务和反馈和清零结果
    val GET_TASK_DETAILS = HOST + ("sign/abnormal/task/get")

    //教师撤销某学生已与辅导员创建好的沟通
    val REVOKE_TASK_DETAILS = HOST + ("sign/abnormal/task/revoke")

    //教师前置校验
    val CHECK_TASK_STATUS = HOST + ("sign/abnormal/task/check")

    /********************** 德育评价 ************************/
    //获取个人德育分
    val GET_STU_MORALITY_LIST = HOST + ("me/assess/record/record")

    //获取德育细则
    val GET_MORALITY_RULE = HOST + ("me/assess/principle/get")

    //获取班级德育分排行
    val GET_CLASS_MORALITY_LIST = HOST + ("me/assess/result/class-student/overview")

    //获取学生当前学年的德育分
    val GET_STU_MORALITY_INFO = HOST + ("me/assess/result/grade")

    //辅导员为学生添加项目
    val ADD_STU_MORALITY_INFO = HOST + ("me/assess/record/add")

    //辅导员查询德育项目
    val GET_MORALITY_ITEM = HOST + ("me/assess/item/list/get")

    //辅导员根据关键字查询德育项目
    val SEARCH_MORALITY_ITEM = HOST + ("me/assess/item/search")

    /********************** 问题工单 ************************/
    //根据院校id获取院校的问题分类信息
    val GET_QUES_TYPES = HOST + ("issueType/findByUniversity")

    //学生新增工单
    val STU_ADD_QUES = HOST + ("issue/studentAddIssue")

    //根据院校、学院及专业班级编号查出对应的辅导员
    val GET_ADMIN_CLASS_INFO = HOST + ("instructor/administrativeClassByUniversityId")

    //获取班级辅导员列表
    val GET_QUES_CLASS_INFO = HOST + ("instructor/getClassInstructorList")

    //学生再次提交工单
    val STU_ADD_QUES2 = HOST + ("issue/studentAddAgainIssue")

    //学生反馈当前处理进度
    val STU_FREE_BACK_QUES = HOST + ("issue/processingResultFeedbackOfStudent/")

    //学生问题工单列表
    val STU_GET_QUES_LIST = HOST + ("issue/issuePageByInitiatorUserIdAndIsSolve")

    //辅导员及时反馈
    val T_FREE_BACK = HOST + ("issueContent/immediateFeedback/")

    //读取工单
    val T_READ_QUES = HOST + ("issue/flagMarkRead")

    //获取某辅导员的老师班的所有未确认工单列表
    val T_GET_STU_QUES_LIST = HOST + ("issue/findStudentIssueCountPage")

    //获取问题详情
    val GET_QUES_DETAILS = HOST + ("issue/getIssueInfo")

    //获取工单是否撤销
    val GET_QUES_STATUS = HOST + ("issue/issueIsDelete")

    //获取工单详情
    val GET_QUES_DETAILS_NEW = HOST + ("issue/issue-detail")

    //辅导员获取班级下的所有工单
    val GET_CLASS_QUES = HOST + ("issue/issuePageGroupByInitiatorUser")

    /********************** 安全巡检 ************************/
    //获取记录列表
    val GET_PATROL_RECORDS = HOST + ("patrolRecords/page")

    //添加巡检记录
    val ADD_PATROL_RECORD = HOST + ("patrolRecords")

    //获取删除修改的巡检信息
    val GET_PUT_DEL_PATROL_INFO = HOST + ("patrolRecords/")

    //获取用户所有有巡检权限的学校
    val GET_PATROL_SCHOOL = HOST + ("university/patrolOfUniversityList")

    //判断老师是不是有巡检权限
    val GET_TEACHER_ROLE = HOST + ("instructor")

    //分配指定区域负责人人员清单
    val GET_T_AREA_LIST = HOST + ("areaAllots/page/user")

    //分配教室负责人人员清单
    val GET_T_CLASS_ROOM_LIST = HOST + ("classroomAllots/page/user")

    //分配宿舍（无巡檢的人）负责人人员清单
    val GET_T_DORMITORY_LIST_1 = HOST + ("dormitoryAllots/page/unUser")

    //分配宿舍（有巡檢的人）负责人人员清单
    val GET_T_DORMITORY_LIST_2 = HOST + ("dormitoryAllots/page/user")

    //查询当前登录人是否为分配人员，是否已挑选巡检区域
    val GET_PLACE_ALLOTS_STATUS = HOST + ("dormitoryAllots/allot/instructor/info")

    //查询当前登录人是否为挑选人员，是否已挑选巡检区域
    val GET_PLACE_CHOICE_STATUS = HOST + ("dormitoryAllots/select/instructor/info")

    // 挑选提交巡检地区
    val POST_CHOICE_PLACE = HOST + ("dormitoryAllots/user")

    //教室巡检提交
    val PATROL_CLASS_ROOM = HOST + ("classroomPatrols")

    //获取巡检详情
    val GET_PATROL_CLASS_ROOM_DETAIL = HOST + ("classroomPatrols/info/%d")

    //覆盖搜索区域名称、周期、部门查询检索
    val GET_PATROL_CLASS_ROOM_SEARCH = HOST + ("classroomPatrols/pageOfMe")

    //分页请求教室列表
    val GET_PATROL_CLASS_ROOM_LIST = HOST + ("classroomAllots/pageByCondition")

    // 删除修改教室巡检记录
    val DEL_UPDATE_PATROL_CLASS_ROOM = HOST + ("classroomPatrols/%d")

    //指定区域提交
    val PATROL_AREA = HOST + ("areaPatrols")

    //巡检结果详情
    val GET_PATROL_AREA_DETAIL = HOST + ("areaPatrols/info/%d")

    //覆盖搜索区域名称、周期、部门查询检索
    val GET_PATROL_AREA_RECORD_FOR_DATE = HOST + ("classroomPatrols/pageByCreateUserId")

    //指定区域巡检记录搜索
    val GET_PATROL_AREA_RECORD_FOR_SEARCH = HOST + ("areaPatrols/pageOfMe")

    //指定区域巡检之筛选日期
    val GET_PATROL_AREA_RECORD_FOR_FILTER = HOST + ("areaPatrols/pageFilterByCreateUserId")

    //删除修改指定巡检记录
    val DEL_UPDATE_PATROL_AREA = HOST + ("areaPatrols/%d")

    //分页请求指定列表
    val GET_PATROL_AREA_LIST = HOST + ("areaAllots/pageByCondition")

    //宿舍巡检结果提交
    val PATROL_DORMITORY = HOST + ("dormitoryPatrols")

    //宿舍巡检详情
    val GET_PATROL_DORMITORY_DETAIL = HOST + ("dormitoryPatrols/info/%d")

    //宿舍巡检记录
    val GET_PATROL_DORMITORY_RECORD = HOST + ("dormitoryPatrols/pageOfMe")

    //分页获取宿舍列表
    val GET_PATROL_DORMITORY_LIST = HOST + ("dormitoryAllots/pageByCondition")

    //宿舍巡检修改删除
    val DEL_UPDATE_PATROL_DORMITORY = HOST + ("dormitoryPatrols/%d")

    //能源控制巡查提交
    val ADD_PATROL_ENERY = HOST + ("energyControlPatrols")

    //能源巡查详情
    val GET_PATROL_ENERY = HOST + ("energyControlPatrols/info/%d")

    //能源巡查记录
    val GET_ENERY_PATROL_LIST = HOST + ("energyControlPatrols/pageOfMe")

    //修改能源巡查数据
    val UPDATE_ENERY_PATROL = HOST + ("energyControlPatrols/%d")


    //删除能源巡查数据
    val DEL_ENERY_PATROL = HOST + ("energyControlPatrols/%d")

    /********************** 课堂纪律 ************************/
    val COMMIT_DISCIPLINE = HOST + "classroomDisciplines"

    //指导员检测自己是否是老师，以及自己是否带了这个班级
    val CHECK_CLASS_TEACHER = HOST + "classes-timetable/teacherTeachesThisCLass"

    //指导员检测学生是否属于自己带的班级
    val CHECK_CLASS_STUDENT = HOST + "classes/getStudentUserOfAdminClasses"

    //指导员查询自己的纪律记录
    val GET_DISCIPLINE_RECORD = HOST + "classroomDisciplines/pageOfTeacher"

    //查询纪律详情
    val GET_DISCIPLINE_DETAILS = HOST + "classroomDisciplines/getInfoById/"

    /***************  作业发布 ********************************/
    val REVOKE_WORK = HOST + "t/twork/revoke"

    /**
     * Shares the "t/twork/" prefix with REVOKE_WORK and the endpoints that follow. All of them
     * move together if HOST or the gateway path changes.
     */
    val PUBLISH_WORK_PARSE = HOST + "t/twork/publishedAnalysis"

    /**
     * A hyphenated segment under the same "t/twork/" prefix. It has no placeholder, so any
     * identifiers travel in the request the caller builds.
     */
    val GET_WORK_NOT_COMMITS = HOST + "t/twork/not-submit-list"

    /**
     * Sits under "t/student-work-result/" rather than "t/twork/". It shares that prefix with
     * GET_STU_WORK_INFO, SAVE_CORRECT_WORK and COMMIT_CORRECT_WORK below.
     */
    val GET_WORK_CHECK_LIST = HOST + "t/student-work-result/rank"

    /**
     * Another "t/twork/" path with no placeholder or query. Callers attach their own parameters
     * starting with "?".
     */
    val GET_WORK_INFO = HOST + "t/twork/work-question"

    /**
     * Is SAVE_CORRECT_WORK's path with "/result" appended. Renaming the shared
     * "subjective-question" segment means changing both strings.
     */
    val GET_STU_WORK_INFO = HOST + "t/student-work-result/subjective-question/result"

    /**
     * Mixed-case segment under "t/twork/". Because paths are case-sensitive, it must keep this
     * exact spelling.
     */
    val POST_BACK_STU_WORK = HOST + "t/twork/workBack"

    /**
     * Is GET_STU_WORK_INFO's path without its last segment. The two stay separate constants even
     * though one is the other's prefix.
     */
    val SAVE_CORRECT_WORK = HOST + "t/student-work-result/subjective-question"

    /**
     * Same "t/student-work-result/" prefix as the save URL above, differing only in the final
     * hyphenated segment.
     */
    val COMMIT_CORRECT_WORK = HOST + "t/student-work-result/work-check-success"

    /*****************************考核结果=================*/
    val EXAMINE_DETAILS = HOST + "assess-info/detail"

    /**
     * Shares the "expel-student-info/" prefix with GET_EXPEL_LIST_NEW and differs only in the last
     * segment.
     */
    val GET_EXPEL_LIST = HOST + ("expel-student-info/sort")

    /**
     * Under the same prefix as GET_EXPEL_LIST, ending in a mixed-case segment that has to be
     * matched exactly.
     */
    val GET_EXPEL_LIST_NEW = HOST + ("expel-student-info/getExpelStudentInfosByOpen")

    /**
     * Follows the same pattern as the other "...ByOpen" paths nearby: a hyphenated resource
     * prefix, then a mixed-case method segment, with no placeholder.
     */
    val GET_VIOLATION_LIST = HOST + ("violation-student-info/getViolationStudentInfosByOpen")

    /**
     * The prefix here is camel-case rather than hyphenated, unlike its neighbours. Each string
     * keeps its own spelling because paths are matched case-sensitively.
     */
    val GET_NOTICE_LIST = HOST + ("noticeStudentInfo/getNoticeStudentInfosByOpen")

    /**
     * Hyphenated prefix plus a "...ByOpen" segment, with no embedded query, so parameters come
     * from the caller.
     */
    val GET_CRISIS_LIST = HOST + ("crisis-instructor-info/getCrisisInstructorInfosByOpen")

    /**
     * Camel-case prefix like GET_NOTICE_LIST, and equally free of placeholders.
     */
    val GET_REBUILD_LIST = HOST + ("rebuildStudentInfo/getRebuildStudentInfosByOpen")

    /**
     * Shares the "staffNotification/" prefix with GET_TEACH_NOTICE_DETAILS, which differs only in
     * its last segment.
     */
    val GET_TEACH_NOTICE = HOST + ("staffNotification/getListByOpen")

    /**
     * Has no trailing slash and no placeholder, unlike some other detail URLs in this class. Any
     * identifier therefore goes in a query or body rather than as an appended path segment.
     */
    val GET_TEACH_NOTICE_DETAILS = HOST + ("staffNotification/getInfoById")

    //资讯模块
//    首页获取信息 /informations/get-permission-information
    val GET_NEWS_LIST = HOST + "informations/get-permission-information"

    //    资讯 信息详情 /publish-information/publish-information-info
    val GET_NEWS_OBJ = HOST + "publish-information/publish-information-info"

//    阅读一篇文章 /reading/user-read
    val POST_NEWS_READ_ONE = HOST + "reading/user-read"

//    阅读文章词数和时长 user-read-time

    val POST_NEWS_READ_TIME = HOST + "reading/user-read-time"

    //  获取收藏列表  /collecting/my-collection
    val GET_NEWS_COLLECT_LIST = HOST + "collecting/my-collection"

//    收藏功能 /collecting/collectingd
    val POST_NEWS_COLLECT = HOST + "collecting/collectingd"

    //    分享功能 /share/shared
    val POST_NEWS_SHARE = HOST + "share/shared"


    // 点赞
    val POST_NEWS_PRAISE = HOST + "praise/insert-praised"
    // 评论一级 二级/comment-manage/insert-comment
    val POST_NEWS_COMMENT = HOST + "comment-manage/insert-comment"

    // 查询我的评论/comment-manage/my-comments
    val GET_NEWS_MY_COMMENT = HOST + "comment-manage/my-comments"

    // 接口返回一级评论信息/comment-manage/publish-information-info-comments
    val GET_NEWS_COMMENT = HOST + "comment-manage/publish-information-info-comments"

    //学生信息修改
//    查询学生信息 /student-info-modification-apply/user-info
    val GET_STU_USER_INFO = HOST + "student-info-modification-apply/user-info"
//    辅导员查询学生信息 /student-info-modification-apply/user-info-instructor
    val GET_STU_USER_INFO_T = HOST + "student-info-modification-apply/user-info-instructor"
// 点击审核按钮/student-info-modification-apply/check/{userId}/{status}
    val POST_STU_USER_INFO_APPROVE = HOST + "student-info-modification-apply/check/%d/%d"

    // 获取银行信息  /user-info/get-bank
    val GET_BANK_INFO_FOR_NUM = HOST + "user-info/get-bank"

    // 获取所有本人指导员带的所有班级 /instructor/student-all-instructor
    val GET_STU_ALL_INSTRUCTOR = HOST + "instructor/student-all-instructor"

    //老师端信息修改
//    查询老师用户信息 /teacher-info-modification-apply/user-info
    val GET_T_USER_INFO = HOST + "teacher-info-modification-apply/user-info"

    // 老师修改自己信息 /teacher-info-modification-apply/update-user-info/{userId}
    val POST_T_USER_INFO = HOST+"teacher-info-modification-apply/update-user-info/%d"

// 修改学生用户信息
    val MODIFY_STU_USER_INFO = HOST+"student-info-modification-apply/update-user-info/%d"


    //加入班级报名
//    未选人员  /join-class-apply/list-approval-status
    val GET_JOIN_CLASS_T = HOST + "join-class-apply/list-approval-status"

    // 根据班级id获取本班级的审批记录 /join-class-apply/detail
    val GET_JOIN_CLASS_DETAIL_T = HOST + "join-class-apply/detail"

//    保存已选的人员  /join-class-apply
    val POST_JOIN_CLASS_T = HOST + "join-class-apply"

// 是否有剩余的补签卡
    val GET_STU_RESIGN_COUNT = HOST + "feature-sign-count/get-count-status"

// 获取教师是否拥有修改学生签到情况的权限
    val GET_MODIFY_SIGN_SWITCH_STATUS = HOST+"feature-sign-power/get-power-status"

// 获取签到精确地址和粗略地址
    val GET_SIGN_ADDRESS_PRECISION = HOST+"feature-sign-address/get-address-status"

//    查询老师的所有任教学校
    val GET_TEACHER_SCHOOLS = HOST + "teacher-info-modification-apply/getTeacherUniversityInfo"
}
