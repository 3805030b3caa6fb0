package com.norroza.online.edu.view.activity.certification_train

import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.certification_train.TrainCommentsFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Free certificate training: the course list from the home tile, one course joined, played and its comments read. */
@RunWith(RobolectricTestRunner::class)
class TrainVideoActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun studentJoinsACertificateCourseWatchesItAndReadsComments() {
        gateway.answer("column/fetchColumnList", "[{\"id\":3,\"name\":\"Health\",\"childColumnList\":[]},{\"id\":4,\"name\":\"Safety\",\"childColumnList\":[]}]")
        gateway.answer("column/getColumnCourseList", "{\"total\":2,\"list\":[{\"id\":52,\"courseName\":\"First Aid\",\"teacherName\":\"Dr Cho\",\"totalSubject\":8}," +
            "{\"id\":53,\"courseName\":\"Fire Safety\",\"teacherName\":\"Mr Oh\",\"totalSubject\":5}]}")
        gateway.answer("joinColumnCoursePlan", "true")
        gateway.answer("course/courseInfo", "{\"id\":52,\"courseName\":\"First Aid\",\"teacherName\":\"Dr Cho\",\"courseScore\":4.0,\"totalSubject\":1,\"description\":\"<p>Basics</p>\",\"teacherDesc\":\"<p>Doctor</p>\"}")
        gateway.answer("course/courseDetailAndDescription", "{\"isOrder\":0,\"courseSectionDTOList\":[{\"name\":\"Part 1\",\"subjectDTOList\":[{\"name\":\"Bleeding\",\"isFree\":1," +
            "\"subjectPointList\":[{\"name\":\"Pressure\",\"videoId\":91,\"subjectId\":9,\"pointVideos\":[{\"isLearning\":false}]}]}]}]}")
        gateway.answer("user/videoDetail", "{\"fileUrl\":\"vid-91\",\"isLearning\":false}")
        gateway.answer("vodSts/token", "{\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"securityToken\":\"st\"}")
        gateway.answer("course/getCourseSubjectComments", "{\"total\":2,\"size\":2,\"list\":[{\"userName\":\"Ann\",\"comment\":\"Useful\",\"commentTime\":1700000000000}," +
            "{\"userName\":\"Ben\",\"comment\":\"Clear\",\"commentTime\":1700000100000}]}")

        val train = AppRun.tile(AppRun.home(), 54)
        assertEquals("categoryId=&orderType=&pageSize=10&pageNum=1&flag=false", gateway.await("column/getColumnCourseList").query)
        val list = train.findViewById<RecyclerView>(R.id.rvLesson)
        AppRun.runUntil("the courses") { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        assertEquals("Fire Safety", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val detail = AppRun.next(train) as FragmentActivity
        assertEquals("courseId=52&userId=7", gateway.await("joinColumnCoursePlan").query)
        assertEquals("videoId=91&subjectId=9", gateway.await("user/videoDetail").query)
        assertEquals("regionId=cn-shanghai", gateway.await("vodSts/token").query)
        assertEquals("First Aid", detail.findViewById<TextView>(R.id.tvLessonName).text.toString())

        detail.findViewById<RadioGroup>(R.id.rgDetails).check(R.id.rdCourse)
        assertEquals("courseId=52&pageNum=1&pageSize=10", gateway.await("course/getCourseSubjectComments").query)
        val comments = AppRun.fragments(detail).filterIsInstance<TrainCommentsFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the comments") { comments.adapter?.itemCount == 2 }

        // no teacher certificates: the page only says so
        gateway.await("file/ossNew") // the home screen's background upload check, which comes in its own time
        AppRun.runMain(300)
        val sent = gateway.requests.size
        detail.findViewById<TextView>(R.id.tvCer).performClick()
        assertEquals(detail.getString(R.string.教师资质未更新), toast())
        assertEquals(sent, gateway.requests.size)
    }

    @Test
    fun aLoadMoreThatFailedAsksForTheSamePageAgain() {
        gateway.answer("column/fetchColumnList", "[]")
        gateway.answer("column/getColumnCourseList", "{\"total\":12,\"list\":[{\"id\":52,\"courseName\":\"First Aid\"},{\"id\":53,\"courseName\":\"Fire Safety\"}]}")
        val train = AppRun.tile(AppRun.home(), 54)
        val list = train.findViewById<RecyclerView>(R.id.rvLesson)
        AppRun.runUntil("the courses") { list.adapter?.itemCount == 2 }
        val pages = { gateway.requests.filter { it.path == "column/getColumnCourseList" }.map { it.query.substringAfter("pageNum=").substringBefore("&") } }
        val refresh = train.findViewById<SmartRefreshLayout>(R.id.refresh)

        gateway.answerRaw("column/getColumnCourseList", 500)
        refresh.autoLoadMore()
        AppRun.runUntil("the failed page") { pages().size == 2 }
        AppRun.runMain(1000)
        gateway.answer("column/getColumnCourseList", "{\"total\":12,\"list\":[{\"id\":54,\"courseName\":\"Road Safety\"}]}")
        refresh.autoLoadMore()
        AppRun.runUntil("the page again") { pages().size == 3 }
        assertEquals(listOf("1", "2", "2"), pages())
        AppRun.runUntil("the third course") { list.adapter?.itemCount == 3 }
    }
}
