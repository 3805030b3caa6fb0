package com.norroza.online.edu.view.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import android.widget.CheckBox
import com.norroza.online.edu.view.fragment.CommentsFragment
import com.norroza.online.edu.view.fragment.LessonsSourceFragment
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.DensityUtil

/** Online courses and quality courses: the course list from the home tile, then one course's detail and player. */
@RunWith(RobolectricTestRunner::class)
class LessonListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("course-permission/user/authorization", "true")
        gateway.answer("course/courseInfo", COURSE)
        gateway.answer("course/courseDetailAndDescription", CHAPTERS)
        gateway.answer("user/videoDetail", "{\"fileUrl\":\"vid-77,cn-beijing\",\"isLearning\":false}")
        gateway.answer("vodSts/token", "{\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"securityToken\":\"st\"}")
        gateway.answer("user/getSubjectDataByCourseId", "[]")
    }

    @After
    fun tearDown() = gateway.stop()

    /** The text of the app's toast (ToastUtils shows one Toast, its text in the view it sets). */
    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    /** Waits for the list rows, checks the names shown and opens the row at [pos]. */
    private fun openCourse(list: Activity, names: List<String>, pos: Int): Activity {
        val rv = list.findViewById<RecyclerView>(R.id.rvLesson)
        AppRun.runUntil("the course rows") { rv.adapter?.itemCount == names.size }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        val shown = names.indices.map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvLessonName).text.toString() }
        assertEquals(names, shown)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return AppRun.next(list)
    }

    @Test
    fun studentOpensOnlineCourseWatchesFirstLessonLikesItAndJoinsThePlan() {
        gateway.answer("course/pageCourse", COURSES)
        gateway.answer("getAllCategoryList", "[{\"id\":1,\"name\":\"Maths\"},{\"id\":2,\"name\":\"Art\"}]")
        gateway.answer("course/like", "true")
        gateway.answer("user/learnCourse", "true")
        val list = AppRun.tile(AppRun.home(), 24)
        assertEquals("pageSize=10&pageNum=1&flag=true", gateway.await("course/pageCourse").query.substringAfter("orderType=").substringAfter("&"))

        val detail = openCourse(list, listOf("Algebra Basics", "Drawing Shapes"), 1)
        // the first lesson not yet learned starts: its video, then the player's credentials for its region
        assertEquals("videoId=77&subjectId=5", gateway.await("user/videoDetail").query)
        assertEquals("regionId=cn-beijing", gateway.await("vodSts/token").query)
        assertEquals("Drawing Shapes", detail.findViewById<TextView>(R.id.tvLessonName).text.toString())
        assertEquals("Mr Kim", detail.findViewById<TextView>(R.id.tvTeacher).text.toString())
        // the course has no teacher's remark: nothing is shown for it, not "null"
        assertEquals("", detail.findViewById<TextView>(R.id.tvTeacherDesc).text.toString())
        assertEquals(detail.getString(R.string.总课时数, 2), detail.findViewById<TextView>(R.id.tvLessonTime).text.toString())

        // the player stand-in can't play VidSts sources and says so: wait for that before the like's own toast
        AppRun.runUntil("the player's answer") { ShadowToast.getLatestToast() != null && toast().startsWith("VidSts") }
        val like = detail.findViewById<ImageView>(R.id.ivCollect)
        like.performClick()
        assertEquals("courseId=32", gateway.await("course/like").query)
        AppRun.runUntil("the like shown") { like.isSelected }
        assertEquals(detail.getString(R.string.已收藏), toast())

        val plan = detail.findViewById<TextView>(R.id.tvPlan)
        plan.performClick()
        assertEquals("{\"userId\":7,\"courseId\":32,\"courseType\":2}", gateway.await("user/learnCourse").body)
        AppRun.runUntil("the plan joined") { !plan.isEnabled }
        assertEquals(detail.getString(R.string.已加入学习计划), plan.text.toString())
    }

    @Test
    fun fullScreenTurnsTheSameCourseScreenToLandscape() {
        gateway.answer("course/pageCourse", COURSES)
        val list = AppRun.tile(AppRun.home(), 24)
        val rv = list.findViewById<RecyclerView>(R.id.rvLesson)
        AppRun.runUntil("the course rows") { rv.adapter?.itemCount == 2 }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val screen = Robolectric.buildActivity(LessonDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val detail = screen.get()
        gateway.await("vodSts/token")
        val player = detail.findViewById<View>(R.id.cvPlayer)
        val portrait = player.layoutParams.height
        val width = DensityUtil.getScreenSize(detail)[0]

        detail.findViewById<View>(R.id.iFull).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, detail.requestedOrientation)
        // the turn the request brings: the screen handles it itself and keeps its course and video
        screen.configurationChange(Configuration(detail.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(screen.get() === detail)
        assertTrue(width != portrait)
        assertEquals(width, player.layoutParams.height)
    }

    @Test
    fun qualityCoursesListOpensTheChosenCourse() {
        gateway.answer("highCategories", "[{\"id\":4,\"name\":\"Science\"},{\"id\":5,\"name\":\"History\"}]")
        gateway.answer("course/pageCustomCourseInfo", COURSES)
        val list = AppRun.tile(AppRun.home(), 66)
        gateway.await("highCategories")

        openCourse(list, listOf("Algebra Basics", "Drawing Shapes"), 0)
        assertEquals("courseId=31&userId=7", gateway.await("course-permission/user/authorization").query)
        assertEquals("courseId=31", gateway.await("course/courseInfo").query)
        gateway.await("vodSts/token")
    }

    @Test
    fun teacherQualificationWithoutCertificatesOnlyTellsSo() {
        gateway.answer("course/pageCourse", COURSES)
        val detail = openCourse(AppRun.tile(AppRun.home(), 24), listOf("Algebra Basics", "Drawing Shapes"), 1)
        gateway.await("vodSts/token")
        gateway.await("file/ossNew") // the home screen's background upload check, which comes in its own time
        AppRun.runMain(300)
        val sent = gateway.requests.size

        detail.findViewById<TextView>(R.id.tvCer).performClick()
        AppRun.runMain(200)
        assertEquals(detail.getString(R.string.教师资质未更新), toast())
        assertEquals(sent, gateway.requests.size)
    }


    @Test
    fun studentOpensCourseMaterialAndTakesTheUnitTest() {
        gateway.answer("course/pageCourse", COURSES)
        gateway.answer("user/getSubjectDataByCourseId", MATERIALS)
        val detail = openCourse(AppRun.tile(AppRun.home(), 24), listOf("Algebra Basics", "Drawing Shapes"), 1)
        gateway.await("vodSts/token")
        detail.findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdSource)
        val page = AppRun.fragments(detail as FragmentActivity).filterIsInstance<LessonsSourceFragment>().single().requireView()
        val sections = page.findViewById<RecyclerView>(R.id.rvWrongBook)
        // the page asks twice (its own start, then the course's free state): wait for both answers
        AppRun.runUntil("the materials") { gateway.requests.count { it.path == "user/getSubjectDataByCourseId" } == 2 && sections.adapter?.itemCount == 2 }
        AppRun.runMain(300)
        fun subject(section: Int) = (sections.also { it.measure(0, 0); it.layout(0, 0, 1080, 3000) }.findViewHolderForAdapterPosition(section)!!.itemView.findViewById<RecyclerView>(R.id.rvList))
            .also { it.measure(0, 0); it.layout(0, 0, 1080, 1000) }.findViewHolderForAdapterPosition(0)!!.itemView
        fun file(section: Int) = subject(section).findViewById<RecyclerView>(R.id.rvList)
            .also { it.measure(0, 0); it.layout(0, 0, 1080, 500) }.findViewHolderForAdapterPosition(0)!!.itemView

        // a locked lesson's material and test open nothing
        file(1).performClick()
        subject(1).findViewById<View>(R.id.tvDo).performClick()
        assertEquals(null, shadowOf(detail).peekNextStartedActivity())

        file(0).performClick()
        val web = AppRun.next(detail)
        assertEquals("WebActivity", web.javaClass.simpleName)
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://files/lines.pdf", web.intent.getStringExtra("url"))

        subject(0).findViewById<View>(R.id.tvDo).performClick()
        val test = AppRun.next(detail)
        assertTrue(test is LessonUnitTestActivity)
        val pager = test.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpTest)
        assertEquals(2, pager.adapter!!.count)
        val first = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvTitle).text.toString().trim() == "Is a line straight?" }
        first.findViewById<View>(R.id.llOption).findViewById<CheckBox>(0).isChecked = true
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.llParse).visibility)
        assertEquals("A line has no bends", first.findViewById<TextView>(R.id.tvParse).text.toString())

        test.findViewById<View>(R.id.tvTestCard).performClick()
        val card = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rvAnswerCard)
        assertEquals(2, card.adapter!!.itemCount)
        test.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(1, pager.currentItem)
    }

    /** The player SDK (a stand-in here) reports [event] ("onPrepared" or "onCompletion") to the course's player. */
    private fun playerReports(detail: Activity, event: String) {
        val player = detail.findViewById<View>(R.id.cvPlayer)
        val sdk = player.javaClass.getDeclaredField("aliPlayer").apply { isAccessible = true }.get(player)!!
        val listener = sdk.javaClass.getDeclaredField(event).apply { isAccessible = true }.get(sdk)!!
        listener.javaClass.methods.first { it.declaringClass.isInterface || it.name == event }.also { it.isAccessible = true }.invoke(listener)
        AppRun.runMain(100)
    }

    @Test
    fun studentReadsCommentsTakesANoteAsksAndRatesTheLesson() {
        gateway.answer("course/pageCourse", COURSES)
        gateway.answer("course/comments", "{\"total\":2,\"size\":2,\"list\":[{\"userName\":\"Ann\",\"comment\":\"Clear\",\"commentTime\":1700000000000}," +
            "{\"userName\":\"Ben\",\"comment\":\"Too fast\",\"commentTime\":1700000100000}]}")
        gateway.answer("user/saveStudyNote", "true")
        gateway.answer("user/saveSubjectAnswer", "true")
        gateway.answer("user/learnedVideo", "true")
        gateway.answer("user/saveSubjectScore", "true")
        val detail = openCourse(AppRun.tile(AppRun.home(), 24), listOf("Algebra Basics", "Drawing Shapes"), 1)
        gateway.await("vodSts/token")

        detail.findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdComment)
        assertEquals("courseId=32&pageNum=1&pageSize=10", gateway.await("course/comments").query)
        val comments = AppRun.fragments(detail as FragmentActivity).filterIsInstance<CommentsFragment>().single().requireView()
        AppRun.runUntil("the comments") { comments.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals(detail.getString(R.string.评论人数值, 2), comments.findViewById<TextView>(R.id.tvLessonTime).text.toString())

        detail.findViewById<TextView>(R.id.txtNote).performClick()
        val note = detail.findViewById<EditText>(R.id.edtNote)
        note.setText("Lines have no width")
        note.onEditorAction(EditorInfo.IME_ACTION_SEND)
        val saved = JSONObject(gateway.await("user/saveStudyNote").body)
        assertEquals(listOf("Lines have no width", 32, 77, 5), listOf(saved["notes"], saved["courseId"], saved["videoId"], saved["subjectId"]))
        AppRun.runUntil("the note toast") { toast() == detail.getString(R.string.笔记记录成功) }

        playerReports(detail, "onPrepared")
        detail.findViewById<TextView>(R.id.tQues).performClick()
        val ask = shadowOf(AppRun.app).latestPopupWindow.contentView
        ask.findViewById<EditText>(R.id.content).setText("Why straight?")
        ask.findViewById<Button>(R.id.btConfirm).performClick()
        val asked = JSONObject(gateway.await("user/saveSubjectAnswer").body)
        assertEquals(listOf("Why straight?", 32, 77, 5), listOf(asked["content"], asked["courseId"], asked["videoId"], asked["subjectId"]))
        AppRun.runUntil("the question toast") { toast() == detail.getString(R.string.问题发布成功) }

        // the lesson ends: the app records it and asks for a rating; a low rating needs words
        playerReports(detail, "onCompletion")
        gateway.await("user/learnedVideo")
        val panel = detail.findViewById<View>(R.id.llComment)
        AppRun.runUntil("the rating panel") { panel.visibility == View.VISIBLE }
        panel.findViewById<RatingBar>(R.id.rvScore).rating = 2f
        panel.findViewById<Button>(R.id.btComment).performClick()
        assertEquals(detail.getString(R.string.请输入您的评价), toast())
        panel.findViewById<RatingBar>(R.id.rvScore).rating = 5f
        panel.findViewById<Button>(R.id.btComment).performClick()
        val rated = JSONObject(gateway.await("user/saveSubjectScore").body)
        assertEquals(listOf("5", "Straight lines", 7, 32), listOf(rated["subjectScore"], rated["subjectName"], rated["userId"], rated["courseId"]))
        AppRun.runUntil("the rating sent") { panel.visibility == View.GONE }
        assertEquals(1, gateway.requests.count { it.path == "user/saveSubjectScore" })
    }

    companion object {
        private const val OPTIONS = "[{\\\"key\\\":\\\"A\\\",\\\"val\\\":\\\"Yes\\\"},{\\\"key\\\":\\\"B\\\",\\\"val\\\":\\\"No\\\"}]"
        private const val TESTS = "[{\"id\":1,\"type\":1,\"title\":\"Is a line straight?\",\"sanswer\":\"A\",\"explainText\":\"A line has no bends\",\"options\":\"$OPTIONS\"}," +
            "{\"id\":2,\"type\":1,\"title\":\"Is a curve straight?\",\"sanswer\":\"B\",\"explainText\":\"Curves bend\",\"options\":\"$OPTIONS\"}]"
        private fun section(id: Int, name: String, free: Int, file: String) = "{\"courseId\":32,\"isFree\":$free,\"sectionId\":$id,\"sectionName\":\"$name\",\"sectionSeq\":$id,\"status\":1," +
            "\"subjectList\":[{\"id\":$id,\"subjectName\":\"$name lesson\",\"isFree\":$free,\"status\":1,\"subjectSeq\":1,\"isPublic\":0," +
            "\"fileUrls\":[{\"dataName\":\"$file\",\"dataUrl\":\"http://files/$file\",\"id\":$id,\"status\":1,\"type\":1}],\"unitTesting\":$TESTS}]}"
        val MATERIALS = "[" + section(5, "Lines", 1, "lines.pdf") + "," + section(6, "Curves", 0, "curves.pdf") + "]"
        const val COURSES = "{\"total\":2,\"list\":[{\"id\":31,\"courseName\":\"Algebra Basics\",\"teacherName\":\"Ms Lee\",\"totalSubject\":6,\"learned\":120}," +
            "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"totalSubject\":4,\"learned\":80}]}"
        const val COURSE = "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"courseScore\":4.5,\"learned\":80,\"totalSubject\":2,\"duration\":3725," +
            "\"description\":\"Lines and circles\",\"detailList\":[\"http://img/1.png\",\"http://img/2.png\"]}"
        const val CHAPTERS = "{\"isOrder\":0,\"courseSectionDTOList\":[{\"name\":\"Chapter 1\",\"subjectDTOList\":[{\"name\":\"Lines\",\"isFree\":1,\"subjectPointList\":[" +
            "{\"name\":\"Straight lines\",\"videoId\":77,\"subjectId\":5,\"pointVideos\":[{\"isLearning\":false}]}," +
            "{\"name\":\"Curves\",\"videoId\":78,\"subjectId\":5,\"pointVideos\":[{\"isLearning\":false}]}]}]}]}"
    }
}
