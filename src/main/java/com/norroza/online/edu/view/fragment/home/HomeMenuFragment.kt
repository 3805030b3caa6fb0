/*
 * Builds a grid of home menu tiles that depends on the user's role, and routes each tap to a
 * screen, popup, dialog or mini program. onCreateView reads the "size" argument and runs init.
 * init picks one of four tile lists from the logged-in user's fields, caps it at size tiles with a
 * trailing "more" tile (id 0), and binds it through setAdapter, which also wires the click
 * listener. The tabs list is shared state: the builders append to it, the adapter displays it and
 * getItemHeight counts rows from it. Tile ids link the builders to the when block in setListener,
 * so a new tile needs both an id in a builder and a branch there.
 */
package com.norroza.online.edu.view.fragment.home

import android.Manifest
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.CheckTabBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.HomeMenuAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.AttendanceSignActivity
import com.norroza.online.edu.view.activity.ChoiceDataTypeActivity
import com.norroza.online.edu.view.activity.DifficultActivity
import com.norroza.online.edu.view.activity.LessonListActivity
import com.norroza.online.edu.view.activity.MoreModelActivity
import com.norroza.online.edu.view.activity.MyCollectActivity
import com.norroza.online.edu.view.activity.MyNoteActivity
import com.norroza.online.edu.view.activity.StudyRecordActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceActivity
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationMainActivity
import com.norroza.online.edu.view.activity.bookrack.BookRackActivity
import com.norroza.online.edu.view.activity.certification_train.TrainVideoActivity
import com.norroza.online.edu.view.activity.check_behavior.BehaviorManageActivity
import com.norroza.online.edu.view.activity.check_info.StuPutClassAuthActivity
import com.norroza.online.edu.view.activity.class_schedule.TApplyChangeLessonActivity
import com.norroza.online.edu.view.activity.course_ware.CloudCourseMainActivity
import com.norroza.online.edu.view.activity.dormitory_check.CheckDormitoryMainActivity
import com.norroza.online.edu.view.activity.dormitory_check.DormitoryMangeMainActivity
import com.norroza.online.edu.view.activity.exam.ExamListActivity
import com.norroza.online.edu.view.activity.exam.IssueExamActivity
import com.norroza.online.edu.view.activity.home_work.MyHomeWorkActivity
import com.norroza.online.edu.view.activity.images_manage.PatrolPlaceActivity
import com.norroza.online.edu.view.activity.lesson_work.ChoiceWorkStatusActivity
import com.norroza.online.edu.view.activity.online_library.LibrarySchoolActivity
import com.norroza.online.edu.view.activity.online_ques_bank.QuesBankListActivity
import com.norroza.online.edu.view.activity.questionnaire.QuestionnaireManageActivity
import com.norroza.online.edu.view.activity.random.RandomMainActivity
import com.norroza.online.edu.view.activity.source_disk.DiskFolderActivity
import com.norroza.online.edu.view.activity.source_disk.SourceMainActivity
import com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity
import com.norroza.online.edu.view.activity.student_handbook.HandBookListActivity
import com.norroza.online.edu.view.activity.study_analyze.StuAnalyzeActivity
import com.norroza.online.edu.view.activity.study_analyze.StudyAnalyzeActivity
import com.norroza.online.edu.view.activity.supervisor_evaluation.TEvalutionMainActivity
import com.norroza.online.edu.view.activity.through_code.SecurityGuardScanRecordActivity
import com.norroza.online.edu.view.activity.through_code.StuThroughCodeActivity
import com.norroza.online.edu.view.activity.through_code.TThroughRecordActivity
import com.norroza.online.edu.view.activity.train_live.LiveRoomsActivity
import com.norroza.online.edu.view.activity.video_task.VideoTaskTypeActivity
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.PrefsCache
import unnamed.DeviceUtils

/**
 * Tiles are built and bound during an onCreateView that receives arguments. The fragment keeps the
 * tile list, adapter, cached QR popup and student status codes as fields across taps.
 */
class HomeMenuFragment : UIFragment() {

    /**
     * Also passed to showLoading and to the dialog in showMsg, so the loading state, the request
     * and the dialog all share one tag.
     */
    private val TAG = javaClass.name//网络请求tag标识
    private var mainView: View? = null
    /**
     * Upper bound on visible tiles, counting the "more" tile. onCreateView replaces it with the
     * "size" argument.
     */
    private var size = 9//item数量
    /**
     * Backing list for the grid. The init*Icons builders append to it in display order and init
     * trims it. The same instance is handed to the adapter, so the adapter holds whatever this
     * list contains.
     */
    private val tabs = ArrayList<CheckTabBean>()
    /**
     * Placeholder instance. setAdapter replaces it, and the click listener is attached only to the
     * replacement.
     */
    private var adapter = HomeMenuAdapter(tabs)
    /**
     * Caches the QR code popup built by showQrCode, so later calls reuse it, together with the
     * phone number from the first call.
     */
    private var pop: PopupWindow? = null
    /**
     * Runs on the main thread and maps message codes 1, 2 and 21 to the attendance-sign, teacher
     * attendance and homework screens.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> startActivitys(AttendanceSignActivity::class.java)
                2 -> startActivitys(TAttendanceActivity::class.java)
                21 -> startActivitys(MyHomeWorkActivity::class.java)
            }
        }
    }

    /**
     * Student status codes collected from each userCollegeInfoDTO entry by
     * getStudentStatusInformation. The id 16 tile proceeds only if this list contains 1, 4, 5 or
     * 6.
     */
    private val status = ArrayList<Int>()//学籍状态

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container. init and setAdapter look up rvList inside
        // this view, so it must be assigned before init runs.
        mainView = inflater.inflate(R.layout.common_home_menu, container, false)
        // Without arguments, init is skipped and the returned view has no layout manager, adapter
        // or tiles.
        arguments?.let {
            // A missing "size" key falls back to 9, the same as the field's default.
            size = it.getInt("size", 9)
            init()
        }
        return mainView
    }

    /**
     * Chooses which builder fills tabs, caps the list, binds it, then loads status codes.
     * setAdapter must run after trimming so the adapter gets the final list. Status codes can be
     * loaded last because they are read only on a tap.
     */
    private fun init() {
        val rv: RecyclerView = mainView!!.findViewById(R.id.rvList)
        // Four columns. getItemHeight assumes the same four tiles per row when it counts rows.
        rv.layoutManager = GridLayoutManager(mContext, 4)

        // With no user info, the student tiles are shown; every tap still passes through
        // checkLogin in the listener.
        if (MyApplication.getInstance()?.userInfo == null) {
            initStudentIcons()
        } else {
            // Type typeOne splits three ways. isDouble equal to typeTwo gives student tiles. A
            // non-instructor with a null or empty schoolPatrolList gives teacher tiles. Anything
            // else gives instructor tiles.
            if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeOne) {
                if (MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo)
                {
                    initStudentIcons()
                } else if (!MyApplication.getInstance()?.userInfo?.isInstructor!!
                    && MyApplication.getInstance()?.userInfo?.schoolPatrolList.isNullOrEmpty()
                ) {//为老师
                    // This branch is reached only when schoolPatrolList is null or empty, so the
                    // second operand is always false. The flag therefore follows patrolList alone:
                    // true exactly when it has entries.
                    val isPatroler: Boolean = !MyApplication.getInstance()?.userInfo?.patrolList?.isEmpty()!! || !MyApplication.getInstance()?.userInfo?.schoolPatrolList.isNullOrEmpty()
                    initTeacherIcons(isPatroler)
                } else { //为教官
                    // Both patrol lists count here: the instructor gets the behavior-check tile if
                    // either patrolList or schoolPatrolList has entries.
                    val isPatroler: Boolean = !MyApplication.getInstance()?.userInfo?.patrolList?.isEmpty()!! || !MyApplication.getInstance()?.userInfo?.schoolPatrolList?.isEmpty()!!
                    initInstructorIcons(isPatroler)
                }
            } else if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeTwo) {
                initStudentIcons()
            } else if (MyApplication.getInstance()?.userInfo?.type == AppConfig.defaultLimit) {
                val isPatroler: Boolean = !MyApplication.getInstance()?.userInfo?.patrolList?.isEmpty()!! || !MyApplication.getInstance()?.userInfo?.schoolPatrolList?.isEmpty()!!
                initInstructorIcons(isPatroler)
            } else if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeThree) {
                initNormalIcons()
            }

        }


        // Trimming keeps the first size - 1 tiles and appends "more" at the end. Example: with
        // size 9 and 20 built tiles, the loop removes tiles until 8 remain, then "more" makes 9. A
        // list of exactly size tiles is left unchanged, with no "more" tile.
        if (tabs.size > size) {
            while (tabs.size >= size) tabs.removeAt(tabs.size - 1)
            // Id 0 marks the "more" tile; setListener opens MoreModelActivity for it.
            tabs.add(CheckTabBean(0, resources.getString(R.string.more2), R.mipmap.home_more))
        }
        setAdapter(tabs)
        // Runs after binding; the collected codes are read only when the id 16 tile is tapped.
        getStudentStatusInformation()

    }


    /**
     * Tiles for type typeThree users. Ids 2 through 14 in this list all open the role-3 popup in
     * setListener. Ids 1, 54, 55, 65 and 66 open the same screens as in the other roles. Append
     * order is display order, so only the first size - 1 entries stay visible when the list is
     * trimmed.
     */
    private fun initNormalIcons() {

        tabs.add(
            CheckTabBean(
                1,
                resources.getString(R.string.joinClass),
                R.mipmap.icon_home_join_class
            )
        )//加入班级

        //教师认证
        tabs.add(
            CheckTabBean(
                65,
                resources.getString(R.string.教师认证),
                R.drawable.icon_home_auth
            )
        )

        //直播培训
        tabs.add(
            CheckTabBean(
                55,
                resources.getString(R.string.直播培训),
                R.drawable.icon_live
            )
        )

        tabs.add(
            CheckTabBean(
                2,
                resources.getString(R.string.self_attendance),
                R.mipmap.home_attendance
            )
        )//个人考勤

        tabs.add(
            CheckTabBean(
                3,
                resources.getString(R.string.quesFree),
                R.mipmap.icon_home_ques
            )
        )//问题反馈

        tabs.add(
            CheckTabBean(
                5,
                resources.getString(R.string.studyAnalyze),
                R.mipmap.icon_home_study_analyze
            )
        )//学情分析

        tabs.add(
            CheckTabBean(
                6,
                resources.getString(R.string.cloud_class),
                R.mipmap.home_cloud_class
            )
        )

        tabs.add(
            CheckTabBean(
                9,
                resources.getString(R.string.work_enter),
                R.mipmap.icon_home_work
            )
        )

        tabs.add(
            CheckTabBean(
                10,
                resources.getString(R.string.exam_enter),
                R.mipmap.icon_home_exam
            )
        )

        tabs.add(
            CheckTabBean(
                12,
                resources.getString(R.string.onlineLesson),
                R.mipmap.icon_home_online_lesson
            )
        )//在线课程

        tabs.add(
            CheckTabBean(
                7,
                resources.getString(R.string.myLesson),
                R.mipmap.icon_home_my_lesson
            )
        )

        tabs.add(
            CheckTabBean(
                13,
                resources.getString(R.string.myCollect),
                R.mipmap.home_collect
            )
        )


        tabs.add(
            CheckTabBean(
                8,
                resources.getString(R.string.ques_enter),
                R.mipmap.home_ques
            )
        )

        tabs.add(
            CheckTabBean(
                54,
                resources.getString(R.string.免费证书培训),
                R.drawable.icon_train_cert
            )
        )//免费证书培训

        tabs.add(
            CheckTabBean(
                14,
                resources.getString(R.string.self_note),
                R.mipmap.home_note
            )
        )

        tabs.add(
            CheckTabBean(
                66,
                resources.getString(R.string.quality_lesson),
                R.drawable.icon_home_quality
            )
        )//quality lesson    优质课程

    }

    /**
     * Student tiles, also used when there is no user info. Most ids are student-specific, in the
     * range 15 to 26. The ids from 54 upward route to the same screen for every role that includes
     * them.
     */
    private fun initStudentIcons() {

        tabs.add(
            CheckTabBean(
                15,
                resources.getString(R.string.self_attendance),
                R.mipmap.home_attendance
            )
        )//个人考勤

        // Id 16 is the only complaint tile whose tap is gated by the collected status codes.
        tabs.add(
            CheckTabBean(
                16,
                resources.getString(R.string.quesFree),
                R.mipmap.icon_home_ques
            )
        )//问题反馈

        tabs.add(
            CheckTabBean(
                18,
                resources.getString(R.string.cloud_class),
                R.mipmap.home_cloud_class
            )
        )//云课堂

        // Id 21 is routed through toAc, which opens MyHomeWorkActivity.
        tabs.add(
            CheckTabBean(
                21,
                resources.getString(R.string.work_enter),
                R.mipmap.icon_home_work
            )
        )//作业录入

        //评教管理
        tabs.add(
            CheckTabBean(
                56,
                resources.getString(R.string.评教管理),
                R.drawable.home_icon_evaluation
            )
        )

        // 线上图书馆
        tabs.add(
            CheckTabBean(
                67,
                resources.getString(R.string.线上图书馆),
                R.drawable.icon_home_library
            )
        )


        //为直播课程
        tabs.add(
            CheckTabBean(
                55,
                resources.getString(R.string.直播课程),
                R.drawable.icon_live
            )
        )

        //校园出入码
        tabs.add(
            CheckTabBean(
                68,
                resources.getString(R.string.校园出入码),
                R.drawable.stu_through_code
            )
        )

        // 学生手册
        tabs.add(
            CheckTabBean(
                63,
                resources.getString(R.string.学生手册),
                R.drawable.icon_stu_hand_book
            )
        )

        tabs.add(
            CheckTabBean(
                19,
                resources.getString(R.string.myLesson),
                R.mipmap.icon_home_my_lesson
            )
        )//我的课程

        // Id 1 is shared with the typeThree list and opens StuPutClassAuthActivity for both.
        tabs.add(
            CheckTabBean(
                1,
                resources.getString(R.string.joinClass),
                R.mipmap.icon_home_join_class
            )
        )//加入班级

        tabs.add(
            CheckTabBean(
                24,
                resources.getString(R.string.onlineLesson),
                R.mipmap.icon_home_online_lesson
            )
        )//在线课程

        tabs.add(
            CheckTabBean(
                62,
                resources.getString(R.string.我的任务),
                R.drawable.icon_home_task
            )
        )

        tabs.add(
            CheckTabBean(
                20,
                resources.getString(R.string.ques_enter),
                R.mipmap.home_ques
            )
        )

        tabs.add(
            CheckTabBean(
                26,
                resources.getString(R.string.self_note),
                R.mipmap.home_note
            )
        )//个人笔记

        tabs.add(
            CheckTabBean(
                23,
                resources.getString(R.string.my_book_rack),
                R.mipmap.icon_home_book_rack
            )
        )//我的书架

        tabs.add(
            CheckTabBean(
                54,
                resources.getString(R.string.免费证书培训),
                R.drawable.icon_train_cert
            )
        )//免费证书培训

        tabs.add(
            CheckTabBean(
                25,
                resources.getString(R.string.myCollect),
                R.mipmap.home_collect
            )
        )//我的收藏

        tabs.add(
            CheckTabBean(
                65,
                resources.getString(R.string.教师认证),
                R.drawable.icon_home_auth
            )
        )

        tabs.add(
            CheckTabBean(
                66,
                resources.getString(R.string.quality_lesson),
                R.drawable.icon_home_quality
            )
        )//quality lesson    优质课程

        // Id 22 is routed through toAc, which opens ExamListActivity.
        tabs.add(
            CheckTabBean(
                22,
                resources.getString(R.string.exam_enter),
                R.mipmap.icon_home_exam
            )
        )//考试录入

        tabs.add(
            CheckTabBean(
                57,
                resources.getString(R.string.问卷调查),
                R.drawable.icon_questionnaire_menu
            )
        )//问卷调查

    }

    //教官
    private fun initInstructorIcons(isPatrol: Boolean) {

        //宿管巡查
        if (user?.patrolDormList?.isNotEmpty() == true)
            // The dormitory patrol tile (61) is added only when user?.patrolDormList has entries.
            // Being appended first, it stays visible after trimming.
            tabs.add(
                CheckTabBean(61,
                    resources.getString(R.string.宿管巡查),
                    R.drawable.icon_main_dorm))
        //校园出入码
        if (!PrefsCache.getInstance().getString("Security").isNullOrEmpty())
            // The security scan tile (69) depends only on a non-empty "Security" string in
            // PrefsCache, not on any user field.
            tabs.add(
                CheckTabBean(69,
                    resources.getString(R.string.校园出入码),
                     R.drawable.security_scan))

        // Instructor-specific ids lie between 27 and 40. Attendance here is 27, which setListener
        // sends straight to AttendanceSignActivity.
        tabs.add(
            CheckTabBean(
                27,
                resources.getString(R.string.self_attendance),
                R.mipmap.home_attendance
            )
        )//个人考勤
        // Id 29 launches the complaint mini program without the status check that the student tile
        // applies.
        tabs.add(
            CheckTabBean(
                29,
                resources.getString(R.string.home_ques_manage),
                R.mipmap.home_ques_manage
            )
        )
        tabs.add(
            CheckTabBean(
                30,
                resources.getString(R.string.studentCareful),
                R.mipmap.icon_home_student_care
            )
        )
        // Instructors always get patrol management (32); teachers get it only when isPatroler is
        // true.
        tabs.add(
            CheckTabBean(
                32,
                resources.getString(R.string.patrolManage),
                R.mipmap.icon_home_patrol_manage
            )
        )

        // Ids 33 and 34 go through toAc to ChoiceWorkStatusActivity and IssueExamActivity, the
        // same screens the teacher ids 44 and 45 open directly.
        tabs.add(
            CheckTabBean(
                33,
                resources.getString(R.string.work_enter),
                R.mipmap.icon_home_work
            )
        )

        tabs.add(
            CheckTabBean(
                34,
                resources.getString(R.string.exam_enter),
                R.mipmap.icon_home_exam
            )
        )

        tabs.add(
            CheckTabBean(
                60,
                resources.getString(R.string.随机抽人),
                R.drawable.icon_home_random
            )
        )//随机抽人

        tabs.add(
            CheckTabBean(
                56,
                resources.getString(R.string.评教管理),
                R.drawable.home_icon_evaluation
            )
        )

        tabs.add(
            CheckTabBean(
                31,
                resources.getString(R.string.change_lesson_apply),
                R.mipmap.icon_home_change_lesson
            )
        )//调课申请

        tabs.add(
            CheckTabBean(
                58,
                resources.getString(R.string.教学资源库),
                R.drawable.icon_home_source
            )
        )

        tabs.add(
            CheckTabBean(
                59,
                resources.getString(R.string.我的云盘),
                R.drawable.icon_home_disk
            )
        )


        tabs.add(
            CheckTabBean(
                55,
                resources.getString(R.string.直播课程),
                R.drawable.icon_live
            )
        )

        tabs.add(
            CheckTabBean(
                57,
                resources.getString(R.string.问卷调查),
                R.drawable.icon_questionnaire_menu
            )
        )//问卷调查

        // Reuses the student id 24, so instructors and students open the same LessonListActivity
        // with type 0.
        tabs.add(
            CheckTabBean(
                24,
                resources.getString(R.string.onlineLesson),
                R.mipmap.icon_home_online_lesson
            )
        )
        tabs.add(
            CheckTabBean(
                38,
                resources.getString(R.string.myLesson),
                R.mipmap.icon_home_my_lesson
            )
        )

        tabs.add(
            CheckTabBean(
                62,
                resources.getString(R.string.我的任务),
                R.drawable.icon_home_task
            )
        )

        tabs.add(
            CheckTabBean(
                39,
                resources.getString(R.string.ques_enter),
                R.mipmap.home_ques
            )
        )
        tabs.add(
            CheckTabBean(
                36,
                resources.getString(R.string.self_note),
                R.mipmap.home_note
            )
        )

        tabs.add(
            CheckTabBean(
                35,
                resources.getString(R.string.my_book_rack),
                R.mipmap.icon_home_book_rack
            )
        )

        // Id 40 opens ChoiceDataTypeActivity with the extras type 3, classId -1 and dataType 3.
        tabs.add(
            CheckTabBean(
                40,
                resources.getString(R.string.psychologicalReport),
                R.mipmap.home_heart
            )
        )

        tabs.add(
            CheckTabBean(
                54,
                resources.getString(R.string.免费证书培训),
                R.drawable.icon_train_cert
            )
        )//免费证书培训

        tabs.add(
            CheckTabBean(
                63,
                resources.getString(R.string.学生手册),
                R.drawable.icon_stu_hand_book
            )
        )


        tabs.add(
            CheckTabBean(
                37,
                resources.getString(R.string.myCollect),
                R.mipmap.home_collect
            )
        )//我的收藏

        //宿舍管理
        tabs.add(
            CheckTabBean(
                64,
                resources.getString(R.string.dormitoryManage),
                R.drawable.icon_dormitory_manage
            )
        )

        tabs.add(
            CheckTabBean(
                65,
                resources.getString(R.string.教师认证),
                R.drawable.icon_home_auth
            )
        )

        tabs.add(
            CheckTabBean(
                66,
                resources.getString(R.string.quality_lesson),
                R.drawable.icon_home_quality
            )
        )//quality lesson    优质课程

        tabs.add(
            CheckTabBean(
                67,
                resources.getString(R.string.线上图书馆),
                R.drawable.icon_home_library
            )
        )//线上图书馆


        //  校园进出
        tabs.add(
            CheckTabBean(
                70,
                resources.getString(R.string.校园进出),
                R.drawable.instructor_through
            )
        )


        //行为检查
        if (isPatrol) {
            // Gated by the isPatrol argument that init computes from both patrol lists.
            tabs.add(
                CheckTabBean(
                    71,
                    resources.getString(R.string.行为检查),
                    R.drawable.icon_home_behavior
                )
            )
        }


        // Reuses the library icon; id 72 opens QuesBankListActivity.
        tabs.add(
            CheckTabBean(
                72,
                resources.getString(R.string.题库),
                R.drawable.icon_home_library
            )
        )//  题库

    }

    //老师
    private fun initTeacherIcons(isPatroler: Boolean) {

        //宿管巡查
        if (user?.patrolDormList?.isNotEmpty() == true)
            // Adds the same conditional dormitory patrol and security scan tiles as the instructor
            // list, under the same conditions.
            tabs.add(
                CheckTabBean(61,
                    resources.getString(R.string.宿管巡查),
                    R.drawable.icon_main_dorm))
        //校园出入码
        if (!PrefsCache.getInstance().getString("Security").isNullOrEmpty())
            tabs.add(
                CheckTabBean(69,
                    resources.getString(R.string.校园出入码),
                    R.drawable.security_scan))

        // Here the flag comes from init's teacher branch, where it reflects patrolList only.
        if (isPatroler) {
            tabs.add(
                CheckTabBean(
                    32,
                    resources.getString(R.string.patrolManage),
                    R.mipmap.icon_home_patrol_manage
                )
            )//巡场管理

        }

        // Teacher-specific ids lie between 43 and 53. Several open the same screens as student and
        // instructor ids: for example, 46, 15 and 27 all open AttendanceSignActivity.
        tabs.add(
            CheckTabBean(
                46,
                resources.getString(R.string.self_attendance),
                R.mipmap.home_attendance
            )
        )//个人考勤

        // Id 53 launches the complaint mini program, the same as instructor id 29, with no status
        // check.
        tabs.add(
            CheckTabBean(
                53,
                resources.getString(R.string.quesFree),
                R.mipmap.icon_home_ques
            )
        )//问题反馈

        tabs.add(
            CheckTabBean(
                44,
                resources.getString(R.string.work_enter),
                R.mipmap.icon_home_work
            )
        )//作业录入

        tabs.add(
            CheckTabBean(
                45,
                resources.getString(R.string.exam_enter),
                R.mipmap.icon_home_exam
            )
        )//考试录入

        tabs.add(
            CheckTabBean(
                60,
                resources.getString(R.string.随机抽人),
                R.drawable.icon_home_random
            )
        )//随机抽人

        tabs.add(
            CheckTabBean(
                43,
                resources.getString(R.string.change_lesson_apply),
                R.mipmap.icon_home_change_lesson
            )
        )//调课申请

        tabs.add(
            CheckTabBean(
                56,
                resources.getString(R.string.评教管理),
                R.drawable.home_icon_evaluation
            )
        )

        tabs.add(
            CheckTabBean(
                58,
                resources.getString(R.string.教学资源库),
                R.drawable.icon_home_source
            )
        )


        tabs.add(
            CheckTabBean(
                59,
                resources.getString(R.string.我的云盘),
                R.drawable.icon_home_disk
            )
        )

        //直播课程
        tabs.add(
            CheckTabBean(
                55,
                resources.getString(R.string.直播课程),
                R.drawable.icon_live
            )
        )

        tabs.add(
            CheckTabBean(
                57,
                resources.getString(R.string.问卷调查),
                R.drawable.icon_questionnaire_menu
            )
        )//问卷调查

        tabs.add(
            CheckTabBean(
                50,
                resources.getString(R.string.onlineLesson),
                R.mipmap.icon_home_online_lesson
            )
        )//在线课程

        tabs.add(
            CheckTabBean(
                51,
                resources.getString(R.string.myLesson),
                R.mipmap.icon_home_my_lesson
            )
        )//我的课程

        tabs.add(
            CheckTabBean(
                62,
                resources.getString(R.string.我的任务),
                R.drawable.icon_home_task
            )
        )

        tabs.add(
            CheckTabBean(
                52,
                resources.getString(R.string.ques_enter),
                R.mipmap.home_ques
            )
        )

        tabs.add(
            CheckTabBean(
                49,
                resources.getString(R.string.self_note),
                R.mipmap.home_note
            )
        )//个人笔记

        tabs.add(
            CheckTabBean(
                47,
                resources.getString(R.string.my_book_rack),
                R.mipmap.icon_home_book_rack
            )
        )//我的书架

        tabs.add(
            CheckTabBean(
                54,
                resources.getString(R.string.免费证书培训),
                R.drawable.icon_train_cert
            )
        )//免费证书培训

        tabs.add(
            CheckTabBean(
                63,
                resources.getString(R.string.学生手册),
                R.drawable.icon_stu_hand_book
            )
        )


        tabs.add(
            CheckTabBean(
                48,
                resources.getString(R.string.myCollect),
                R.mipmap.home_collect
            )
        )//我的收藏

        tabs.add(
            CheckTabBean(
                65,
                resources.getString(R.string.教师认证),
                R.drawable.icon_home_auth
            )
        )

        tabs.add(
            CheckTabBean(
                66,
                resources.getString(R.string.quality_lesson),
                R.drawable.icon_home_quality
            )
        )//quality lesson    优质课程

        tabs.add(
            CheckTabBean(
                67,
                resources.getString(R.string.线上图书馆),
                R.drawable.icon_home_library
            )
        )//线上图书馆


        //行为检查
        if (isPatroler) {
            // The same isPatroler flag also gates the behavior-check tile (71) at the end of the
            // list.
            tabs.add(
                CheckTabBean(
                    71,
                    resources.getString(R.string.行为检查),
                    R.drawable.icon_home_behavior
                )
            )
        }


        tabs.add(
            CheckTabBean(
                72,
                resources.getString(R.string.题库),
                R.drawable.icon_home_library
            )
        )//  题库
    }

    /**
     * Routing is keyed on data.id, not on the tapped position, so reordering a builder's tiles
     * does not change where each tile leads. A tap stops early when checkLogin fails. An id with
     * no matching branch does nothing.
     */
    private fun setListener() {
        adapter.setOnItemClickListener(object : HomeMenuAdapter.MenuItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckTabBean) {
                if (!checkLogin()) return
                when (data.id) {
                    0 -> startActivitys(MoreModelActivity::class.java)

                    1 -> startActivitys(StuPutClassAuthActivity::class.java)
                    in 2..14 -> showRole3Pop()
                    15 -> startActivitys(AttendanceSignActivity::class.java)
                    // If none of the codes 1, 4, 5 or 6 is present, a notice dialog appears in
                    // place of the mini program.
                    16 -> {
                        if (status.contains(1)
                            || status.contains(4)
                            || status.contains(5)
                            || status.contains(6)
                        ) {
                            DeviceUtils.launchMiniProgramAs(
                                "/pages/complaint/index/index",
                                "YOUR_MINI_PROGRAM_ID"
                            )
                        } else {
                            showMsgNotice("无法使用该功能")
                        }
                    }
                    17 -> {
                        val bundle = Bundle()
                        startActivity(StuAnalyzeActivity::class.java, bundle)
                    }
                    18 -> {
                        val bundle = Bundle()
                        startActivity(CloudCourseMainActivity::class.java, bundle)
                    }
                    19 -> startActivitys(StudyRecordActivity::class.java)

                    20 -> startActivitys(DifficultActivity::class.java)
                    // Ids 21, 22, 33 and 34 are routed through toAc, which maps them to the
                    // homework, exam list, work status and exam issuing screens.
                    21 -> toAc(data.id)

                    22 -> toAc(data.id)
                    23 -> startActivitys(BookRackActivity::class.java)
                    24 -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 0)//在线课程 0  优质课程 1
                        startActivity(LessonListActivity::class.java, bundle)
                    }
                    25 -> startActivitys(MyCollectActivity::class.java)
                    26 -> startActivitys(MyNoteActivity::class.java)

                    27 -> startActivitys(AttendanceSignActivity::class.java)

                    28 -> startActivitys(StudyAnalyzeActivity::class.java)
                    // Same mini program path as ids 16 and 53.
                    29 -> DeviceUtils.launchMiniProgramAs(
                        "/pages/complaint/index/index",
                        "YOUR_MINI_PROGRAM_ID"
                    )
                    30 -> {
                        val bundle = Bundle()
                        startActivity(TChoiceTypeActivity::class.java, bundle)
                    }
                    31 -> {
                        val bundle = Bundle()
                        startActivity(TApplyChangeLessonActivity::class.java, bundle)

                    }
                    // isInstructor comes from userInfo.isInstructor. isPatroler is true only for a
                    // non-empty patrolList; unlike the tile flag in init, schoolPatrolList is not
                    // considered.
                    32 -> {
                        val bundle = Bundle()
                        bundle.putBoolean(
                            "isInstructor",
                            MyApplication.getInstance()?.userInfo != null
                                    && MyApplication.getInstance()?.userInfo?.isInstructor!!
                        )
                        bundle.putBoolean(
                            "isPatroler", MyApplication.getInstance()?.userInfo != null
                                    && MyApplication.getInstance()?.userInfo?.patrolList != null
                                    && !MyApplication.getInstance()?.userInfo?.patrolList.isNullOrEmpty()
                        )
                        startActivity(PatrolPlaceActivity::class.java, bundle)
                    }
                    33 -> toAc(data.id)
                    34 -> toAc(data.id)
                    35 -> startActivitys(BookRackActivity::class.java)

                    36 -> startActivitys(MyNoteActivity::class.java)
                    37 -> startActivitys(MyCollectActivity::class.java)
                    38 -> startActivitys(StudyRecordActivity::class.java)
                    39 -> startActivitys(DifficultActivity::class.java)

                    // Psychological report tile for instructors; these extras are the only ones
                    // ChoiceDataTypeActivity receives here.
                    40 -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 3)
                        bundle.putInt("classId", -1)
                        bundle.putInt("dataType", 3)
                        startActivity(ChoiceDataTypeActivity::class.java, bundle)
                    }
                    41 -> {

                    }

                    43 -> {
                        val bundle = Bundle()
                        startActivity(TApplyChangeLessonActivity::class.java, bundle)
                    }
                    44 -> startActivitys(ChoiceWorkStatusActivity::class.java)
                    45 -> startActivitys(IssueExamActivity::class.java)
                    46 -> startActivitys(AttendanceSignActivity::class.java)
                    47 -> startActivitys(BookRackActivity::class.java)
                    48 -> startActivitys(MyCollectActivity::class.java)
                    49 -> startActivitys(MyNoteActivity::class.java)

                    50 -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 0)//在线课程 0  优质课程 1
                        startActivity(LessonListActivity::class.java, bundle)
                    }
                    51 -> startActivitys(StudyRecordActivity::class.java)
                    52 -> startActivitys(DifficultActivity::class.java)
                    53 -> DeviceUtils.launchMiniProgramAs(
                        "/pages/complaint/index/index",
                        "YOUR_MINI_PROGRAM_ID"
                    )
                    // 免费证书培训
                    54 -> startActivitys(TrainVideoActivity::class.java)
                    // 直播课程
                    55 -> startActivitys(LiveRoomsActivity::class.java)

                    56 -> startActivitys(TEvalutionMainActivity::class.java)

                    57 -> startActivitys(QuestionnaireManageActivity::class.java)

                    58 -> startActivitys(SourceMainActivity::class.java)

                    // The disk screen receives fId -1 and the tile's label as its name.
                    59 -> startActivity(DiskFolderActivity::class.java, Bundle().apply { putInt("fId", -1); putString("name", data.name) })

                    60 -> startActivitys(RandomMainActivity::class.java)
                    //我的任务
                    62 -> startActivitys(VideoTaskTypeActivity::class.java)
                    //宿管巡查
                    61 -> startActivitys(CheckDormitoryMainActivity::class.java)

                    // 学生手册
                    63 -> startActivitys(HandBookListActivity::class.java)

                    //  宿舍管理
                    64 -> startActivitys(DormitoryMangeMainActivity::class.java)

                    //教师认证
                    65 -> startActivitys(AuthenticationMainActivity::class.java)

                    // Quality lessons share LessonListActivity with online lessons (ids 24 and 50)
                    // and differ only in the type extra.
                    66 -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 1)//在线课程 0  优质课程 1
                        startActivity(LessonListActivity::class.java, bundle)
                    }

                    //线上图书馆
                    67 -> startActivitys(LibrarySchoolActivity::class.java)

                    //学生的校园出入码
                    68 -> startActivitys(StuThroughCodeActivity::class.java)

                    //保安扫码
                    69 -> startActivitys(SecurityGuardScanRecordActivity::class.java)

                    //校园进出
                    70 -> startActivitys(TThroughRecordActivity::class.java)

                    // Computes the same two extras as id 32, in the same way, and sends them to
                    // BehaviorManageActivity.
                    71 -> {
                        val bundle = Bundle()
                        bundle.putBoolean(
                            "isInstructor",
                            MyApplication.getInstance()?.userInfo != null
                                    && MyApplication.getInstance()?.userInfo?.isInstructor!!
                        )
                        bundle.putBoolean(
                            "isPatroler", MyApplication.getInstance()?.userInfo != null
                                    && MyApplication.getInstance()?.userInfo?.patrolList != null
                                    && MyApplication.getInstance()?.userInfo?.patrolList.isNullOrEmpty().not()
                        )
                        startActivity(BehaviorManageActivity::class.java, bundle)
                    }

                    72 -> startActivitys(QuesBankListActivity::class.java)

                }
            }
        })
    }


    /**
     * Replaces the adapter field and rebinds the grid. setListener must run after the assignment,
     * because it registers on whichever adapter the field holds at that moment.
     */
    private fun setAdapter(data: ArrayList<CheckTabBean>) {
        adapter = HomeMenuAdapter(data)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        setListener()
    }

    //检测微信
    private fun checkWechat(local: Int) {
        // The loading indicator and the GET request to CHECK_WECHAT share TAG; the token from
        // getToken is passed with the request.
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().CHECK_WECHAT, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // resp.data is parsed with toBoolean, so only "true" (ignoring case) continues
                    // to toAc(local); any other text shows the QR code for the user's phone.
                    if (resp?.data!!.toBoolean()) {
                        toAc(local)
                    } else {
                        showQrCode(user?.phone!!)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Only failure code 1000 shows the QR code; every failure dismisses the
                    // loading indicator.
                    if (code == 1000) {
                        showQrCode(user?.phone!!)
                    }
                    dismissLoading()
                }
            }, getToken())
    }

    /**
     * Maps ids to shared screens: 15 and 27 to attendance signing, 21 to homework, 22 to the exam
     * list, 33 and 44 to work status, 34 and 45 to exam issuing. Any other id does nothing.
     */
    private fun toAc(local: Int) {
        if (local == 15 || local == 27)
            startActivitys(AttendanceSignActivity::class.java)
        else if (local == 21)
            startActivitys(MyHomeWorkActivity::class.java)
        else if (local == 22)
            startActivitys(ExamListActivity::class.java)
        else if (local == 33 || local == 44)
            startActivitys(ChoiceWorkStatusActivity::class.java)
        else if (local == 34 || local == 45)
            startActivitys(IssueExamActivity::class.java)
    }

    private fun showQrCode(phone: String) {
        // Without the storage permission, this call only requests it, and no popup is shown.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (pop == null)
                // Built only once. A later call with a different phone still shows the first
                // popup.
                pop = PopWindowUtil.getQrCodePop(mContext, phone)
            pop?.showAtLocation(mainView, Gravity.CENTER, 0, 0)
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun showRole3Pop() {
        // Builds a new popup on every call and holds it in a local that shadows the pop field, so
        // it is never cached.
        val pop = PopWindowUtil.getRole3Pop(mContext, Role3PopListener())
        pop.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Declared nested rather than inner, so it holds no reference to the fragment. onResult takes
     * no action on the chosen position.
     */
    class Role3PopListener : PopWindowUtil.PositionListener {
        override fun onResult(pos: Int) {
        }
    }

    /**
     * Returns the view's on-screen rectangle, narrowed by 20 px on the left and on the right; the
     * vertical edges are unchanged. Example: a view at x 100 with width 400 gives left 120 and
     * right 480.
     */
    private fun getRectF(view: View): RectF {
        val rectF = RectF()
        val p = IntArray(2)
        view.getLocationOnScreen(p)
        rectF.left = (p[0] + 20).toFloat()
        rectF.top = p[1].toFloat()
        rectF.right = (p[0] + view.width - 20).toFloat()
        rectF.bottom = (p[1] + view.height).toFloat()
        return rectF
    }

    /**
     * Returns the height of one grid row: the rectangle's height divided by the row count, which
     * is tabs.size / 4 rounded up to match four columns. Example: 9 tiles give 9 % 4 = 1, so 9 / 4
     * + 1 = 3 rows, and a 600 px grid gives 200. Requires the view to have been created and laid
     * out.
     */
    fun getItemHeight(): Int {
        val itemsRect =
            getRectF(mainView!!.findViewById<RecyclerView>(R.id.rvList))
        return ((itemsRect.bottom - itemsRect.top) / if (tabs.size % 4 > 0) tabs.size / 4 + 1 else tabs.size / 4).toInt()
    }

    private fun getStudentStatusInformation() {
        // Collects nothing when the user is not logged in. Otherwise each entry's
        // studentStatusInformation is appended, duplicates included, and the list is not cleared
        // between calls.
        if (!checkLogin()) return
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach {
            status.add(it.studentStatusInformation)
        }
    }

    private fun showMsg(title: String, msg: String) {
        // The listener dismisses the dialog whatever button index is pressed; it is shown through
        // childFragmentManager under TAG.
        val dialog = MessageDialog.createWithShow(false, title, msg)
        dialog.setOnMessageDialogListener { v, index -> dialog.dismiss() }
        dialog.show(childFragmentManager, TAG)
    }

    private fun showMsgNotice(msg: String) {
        // Every notice uses the same fixed title; only the message varies.
        showMsg("学籍状态异常", msg)
    }
}
