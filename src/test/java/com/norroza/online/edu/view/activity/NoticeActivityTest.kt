package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.sign.NoticeWorkFragment
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Message centre: the home tab's unread line opens NoticeActivity, whose categories open NoticeListActivity. */
@RunWith(RobolectricTestRunner::class)
class NoticeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Logs [user] in and opens the message centre from the home tab's notice line (once it reads [line], if given), once it lists [categories] rows. */
    private fun messageCentre(user: String, categories: Int, line: String? = null): Pair<Activity, RecyclerView> {
        AppRun.login(user)
        val home = AppRun.home()
        // the home page asks the unread count as it shows
        gateway.await("message/instationCount")
        if (line != null) AppRun.runUntil("the unread line") { home.findViewById<TextView>(R.id.tvNotice).text.toString() == line }
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val notices = AppRun.next(home)
        val list = notices.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { list.adapter?.itemCount == categories }
        return notices to list
    }

    /** The notice list of category screen [screen], once it holds [count] rows. */
    private fun noticeList(screen: FragmentActivity, count: Int): RecyclerView {
        val list = { AppRun.fragments(screen).firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook) } }
        AppRun.runUntil("$count notices") { list()?.adapter?.itemCount == count }
        return list()!!
    }

    @Test
    fun noticeLineOpensCategoriesInTheAppsOrderAndACategoryOpensItsList() {
        gateway.answer("message/instationCount", "{\"instationCount\":5,\"instationMsgTypeCountRespList\":[" +
            "{\"type\":2,\"count\":3,\"lastMessageDTO\":{\"content\":\"New homework\",\"pushTime\":1700000000000}}," +
            "{\"type\":4,\"count\":1},{\"type\":8,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":1,\"type\":2,\"content\":\"Homework one is out\",\"pushTime\":1700000000000}," +
            "{\"id\":2,\"type\":2,\"content\":\"Homework two is out\",\"pushTime\":1700000100000}]}")
        val (notices, list) = messageCentre(AppRun.STUDENT, 2, line = "You have 5 unread messages")
        val shown = rows(list)
        // sign-in before homework as the app orders them; the review type (4) is dropped
        assertEquals(listOf(notices.getString(R.string.签到), notices.getString(R.string.作业)),
            shown.map { it.findViewById<TextView>(R.id.tvType).text.toString() })
        assertEquals("New homework", shown[1].findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("3", shown[1].findViewById<TextView>(R.id.tvPoint).text.toString())

        shown[1].findViewById<View>(R.id.rlItem).performClick()
        val homework = AppRun.next(notices)
        assertEquals(2, homework.intent.getIntExtra("type", 0))
        assertEquals("type=2&pageNum=1", gateway.await("message/messageList").query)
        assertTrue(AppRun.fragments(homework as FragmentActivity).any { it is NoticeWorkFragment })
        noticeList(homework, 2)
    }

    @Test
    fun failedCountStillListsEveryCategoryOfTheRole() {
        gateway.answer("message/instationCount", "null", code = 500, msg = "busy")
        // teachers get the assessment category (12) as well: 13 rows, none with a count
        val list = messageCentre(AppRun.TEACHER, 13).second
        assertTrue(rows(list).none { it.findViewById<TextView>(R.id.tvPoint).visibility == View.VISIBLE })
    }

    /** Logs [user] in, opens the message centre from home and the category of [type]; its list screen. */
    private fun openCategory(user: String, type: Int): FragmentActivity {
        gateway.answer("message/instationCount", "{\"instationCount\":1,\"instationMsgTypeCountRespList\":[{\"type\":$type,\"count\":1}]}")
        val (notices, list) = messageCentre(user, 1)
        rows(list)[0].findViewById<View>(R.id.rlItem).performClick()
        return AppRun.next(notices) as FragmentActivity
    }

    @Test
    fun signNoticeMarksReadAndOpensTheWebSignConfirmationWhileWebOnlyRecordsSayWhereToLook() {
        val who = "\"createUser\":\"{\\\"name\\\":\\\"Office\\\"}\""
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":51,\"type\":8,\"state\":0,\"content\":\"Confirm the sign\",$who," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":5,\\\"messageType\\\":7,\\\"uuid\\\":\\\"u-5\\\"}}\"}," +
            "{\"id\":52,\"type\":8,\"state\":1,\"content\":\"Sign record\",$who," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":6,\\\"messageType\\\":3,\\\"signType\\\":3,\\\"className\\\":\\\"Class A\\\"}}\"}]}")
        gateway.answer("message/read-message", "null")
        val signs = openCategory(AppRun.TEACHER, 8)
        val list = noticeList(signs, 2)

        rows(list)[1].performClick()
        assertEquals("请在web端查看签到记录", AppRun.toast())
        rows(list)[0].performClick()
        val confirm = AppRun.next(signs)
        assertEquals(com.norroza.online.edu.view.activity.sign.TSignConfirmActivity::class.java, confirm.javaClass)
        assertEquals("u-5", confirm.intent.getStringExtra("uuid"))
        val read = JSONObject(gateway.await("message/read-message").body)
        assertEquals(51L, read.getLong("messageId"))
        assertEquals(8, read.getInt("messageType"))
    }

    @Test
    fun leaveNoticeChecksTheRequestsStateAndOpensItsDetails() {
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":81,\"type\":7,\"state\":0,\"content\":\"Your id was withdrawn\",\"pushTime\":1700000000000,\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":5,\"type\":0,\"name\":\"sick leave\"}}") + "}," +
            "{\"id\":82,\"type\":7,\"state\":1,\"content\":\"Leave ended\",\"pushTime\":1700000100000,\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":6,\"type\":2}}") + "}]}")
        gateway.answer("message/read-message", "null")
        gateway.answer("leave/state", "1")
        gateway.answer("leave/withdraw/state-check/0/5", "true")
        val leaves = openCategory(AppRun.STUDENT, 7)
        val list = noticeList(leaves, 2)
        assertEquals("Your sick leave was withdrawn", rows(list)[0].findViewById<TextView>(R.id.tv_title).text.toString())

        rows(list)[0].performClick()                       // a withdrawn sick leave: its withdrawn view (type 6)
        assertEquals("type=0&id=5", gateway.await("leave/state").query)
        val withdrawn = AppRun.next(leaves)
        assertEquals(com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity::class.java, withdrawn.javaClass)
        assertEquals(listOf(5L, 6L), listOf(withdrawn.intent.getLongExtra("id", 0), withdrawn.intent.getIntExtra("type", 0).toLong()))
        assertEquals(81L, JSONObject(gateway.await("message/read-message").body).getLong("messageId"))
        rows(list)[1].performClick()                       // other types open at once
        val ended = AppRun.next(leaves)
        assertEquals(listOf(6L, 2L), listOf(ended.intent.getLongExtra("id", 0), ended.intent.getIntExtra("type", 0).toLong()))
        assertEquals(1, gateway.requests.count { it.path == "leave/state" })
    }

    @Test
    fun teacherIsOnlyToldOfAWithdrawnExtensionAndOpensTheOthersDetails() {
        val notice = { id: Int, leave: Int, type: Int -> "{\"id\":$id,\"type\":7,\"state\":1,\"content\":\"Leave $leave\",\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":$leave,\"type\":$type}}") + "}" }
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notice(91, 8, 1)},${notice(92, 9, 0)}]}")
        gateway.answer("leave/state", "1")
        gateway.answer("leave/withdraw/state-check/1/8", "true")
        gateway.answer("leave/withdraw/state-check/0/9", "false")
        val leaves = openCategory(AppRun.TEACHER, 7)
        val list = noticeList(leaves, 2)

        rows(list)[0].performClick()
        gateway.await("leave/withdraw/state-check/1/8")
        AppRun.runUntil("the withdrawn notice") { AppRun.toast() == "该续假申请已被撤回" }
        assertNull(org.robolectric.Shadows.shadowOf(leaves).peekNextStartedActivity())
        rows(list)[1].performClick()
        val details = AppRun.next(leaves)
        assertEquals(com.norroza.online.edu.view.activity.attendance.TAttendanceDetailActivity::class.java, details.javaClass)
        assertEquals(listOf(9L, 0L), listOf(details.intent.getLongExtra("id", 0), details.intent.getIntExtra("type", -1).toLong()))
    }

    @Test
    fun courseNoticesShowTheChangeAndOpenItsApprovalOrTheLessonRating() {
        val data = { json: String -> JSONObject.quote(json) }
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":61,\"type\":1,\"state\":0,\"content\":\"Lesson change approved\",\"contentData\":" +
            data("{\"messageType\":4,\"courseAdjustApplyId\":31,\"courseName\":\"Algebra\",\"teacherName\":\"Wang\"}") + "}," +
            "{\"id\":62,\"type\":1,\"state\":1,\"content\":\"Rate your lesson\",\"contentData\":" +
            data("{\"messageType\":9,\"id\":44,\"courseOfflineName\":\"Physics\",\"teacherName\":\"Li\"}") + "}]}")
        gateway.answer("message/read-message", "null")
        val courses = openCategory(AppRun.TEACHER, 1)
        val list = noticeList(courses, 2)
        val shown = rows(list)
        assertEquals(courses.getString(R.string.course) + "：Algebra", shown[0].findViewById<TextView>(R.id.tvContent1).text.toString())

        shown[0].performClick()
        val change = AppRun.next(courses)
        assertEquals(com.norroza.online.edu.view.activity.class_schedule.TChangeLessonDetailActivity::class.java, change.javaClass)
        assertEquals(31, change.intent.getIntExtra("applyId", 0))
        assertEquals(2, change.intent.getIntExtra("type", 0))
        rows(list)[1].performClick()
        val rating = AppRun.next(courses)
        assertEquals(com.norroza.online.edu.view.activity.class_schedule.EvaluationTeachActivity::class.java, rating.javaClass)
    }

    @Test
    fun examNoticeChecksThePapersStateAndOtherwiseOpensTheExamList() {
        val notice = { id: Int, classId: Int -> "{\"id\":$id,\"type\":5,\"state\":1,\"content\":\"Exam $id\",\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":$id,\"classId\":$classId}}") + "}" }
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notice(33, 3)},${notice(34, 0)}]}")
        gateway.answer("t-paper/student-paper/33/7/3", "\"1\"")
        val exams = openCategory(AppRun.STUDENT, 5)
        val list = noticeList(exams, 2)

        rows(list)[0].performClick()                       // a paper still being marked
        gateway.await("t-paper/student-paper/33/7/3")
        AppRun.runUntil("the marking notice") { AppRun.toast() == "试卷批改中，请等待..." }
        rows(list)[1].performClick()                       // no class: the exam list
        assertEquals(com.norroza.online.edu.view.activity.exam.ExamListActivity::class.java, AppRun.next(exams).javaClass)
    }

    @Test
    fun answerNoticeMarksReadAndOpensTheQuestion() {
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":71,\"type\":3,\"state\":0,\"content\":\"Your question was answered\",\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":42}}") + "}," +
            "{\"id\":72,\"type\":3,\"state\":1,\"content\":\"Older answer\",\"contentData\":" +
            JSONObject.quote("{\"id\":{\"id\":43}}") + "}]}")
        gateway.answer("message/read-message", "null")
        val answers = openCategory(AppRun.STUDENT, 3)
        val list = noticeList(answers, 2)

        rows(list)[0].findViewById<View>(R.id.tvTo).performClick()
        val question = AppRun.next(answers)
        assertEquals(com.norroza.online.edu.view.activity.DifficultDetailActivity::class.java, question.javaClass)
        assertEquals(42, question.intent.getIntExtra("id", 0))
        val read = JSONObject(gateway.await("message/read-message").body)
        assertEquals(listOf(71L, 3L), listOf(read.getLong("messageId"), read.getLong("messageType")))
    }
}
