package com.norroza.online.edu.view.activity

import android.app.Activity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J05.1 online courses and J05.2 quality courses: the course list from the home tile, then one course's detail and player. */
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
        assertEquals(detail.getString(R.string.总课时数, 2), detail.findViewById<TextView>(R.id.tvLessonTime).text.toString())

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
        val sent = gateway.requests.size

        detail.findViewById<TextView>(R.id.tvCer).performClick()
        AppRun.runMain(200)
        assertEquals(detail.getString(R.string.教师资质未更新), toast())
        assertEquals(sent, gateway.requests.size)
    }

    companion object {
        const val COURSES = "{\"total\":2,\"list\":[{\"id\":31,\"courseName\":\"Algebra Basics\",\"teacherName\":\"Ms Lee\",\"totalSubject\":6,\"learned\":120}," +
            "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"totalSubject\":4,\"learned\":80}]}"
        const val COURSE = "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"courseScore\":4.5,\"learned\":80,\"totalSubject\":2,\"duration\":3725," +
            "\"description\":\"Lines and circles\",\"detailList\":[\"http://img/1.png\",\"http://img/2.png\"]}"
        const val CHAPTERS = "{\"isOrder\":0,\"courseSectionDTOList\":[{\"name\":\"Chapter 1\",\"subjectDTOList\":[{\"name\":\"Lines\",\"isFree\":1,\"subjectPointList\":[" +
            "{\"name\":\"Straight lines\",\"videoId\":77,\"subjectId\":5,\"pointVideos\":[{\"isLearning\":false}]}," +
            "{\"name\":\"Curves\",\"videoId\":78,\"subjectId\":5,\"pointVideos\":[{\"isLearning\":false}]}]}]}]}"
    }
}
