package com.norroza.online.edu.view.activity

import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.certification_train.TrainVideoDetailsActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** My courses: recent study records and my own courses from the home tile, each leading back into a course. */
@RunWith(RobolectricTestRunner::class)
class StudyRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("course/pageLately", RECORDS)
        gateway.answer("course/courseRecordInfo", OWN)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    private fun rows(list: RecyclerView, names: List<String>, nameId: Int = R.id.tvLessonName): List<android.view.View> {
        AppRun.runUntil("the rows") { list.adapter?.itemCount == names.size }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        val views = names.indices.map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(names, views.map { it.findViewById<TextView>(nameId).text.toString() })
        return views
    }

    @Test
    fun studentContinuesARecentCourseAndManagesOwnCourses() {
        gateway.answer("removeCourseByApp", "true")
        gateway.answer("course-permission/user/authorization", "true")
        val records = AppRun.tile(AppRun.home(), 19)
        assertEquals("pageSize=10&pageNum=1&orderBy=2&type=1", gateway.await("course/pageLately").query)
        val list = records.findViewById<RecyclerView>(R.id.rvList)
        val recent = rows(list, listOf("Algebra Basics", "Old Geometry"))

        // an offline course only says so
        recent[1].findViewById<android.view.View>(R.id.rlItem).performClick()
        assertEquals(records.getString(R.string.courseOfflined), toast())
        assertNull(shadowOf(records).peekNextStartedActivity())
        recent[0].findViewById<android.view.View>(R.id.rlItem).performClick()
        assertTrue(AppRun.next(records) is LessonDetailActivity)
        assertEquals("courseId=31&userId=7", gateway.await("course-permission/user/authorization").query)

        records.findViewById<RadioGroup>(R.id.rgTab).check(R.id.rd2)
        assertEquals("pageSize=10&pageNum=1&orderBy=1&type=2", gateway.await("course/courseRecordInfo").query)
        val own = rows(list, listOf("Drawing Shapes", "First Aid"), R.id.tv_lesson_name)
        own[1].findViewById<android.view.View>(R.id.rlItem).performClick()
        val train = AppRun.next(records)
        assertTrue(train is TrainVideoDetailsActivity)
        assertEquals(52, train.intent.getIntExtra("courseId", 0))

        own[0].findViewById<android.view.View>(R.id.tv_delete).performClick()
        assertEquals("courseId=32", gateway.await("removeCourseByApp").query)
        AppRun.runUntil("the removal toast") { toast() == records.getString(R.string.courseRemoved) }
        assertEquals(1, list.adapter!!.itemCount)
    }

    companion object {
        const val RECORDS = "{\"hasNextPage\":false,\"list\":[" +
            "{\"totalSubject\":\"6\",\"progressRatio\":50.0,\"courseDTO\":{\"id\":31,\"courseName\":\"Algebra Basics\",\"teacherName\":\"Ms Lee\",\"grounding\":1}}," +
            "{\"totalSubject\":\"3\",\"progressRatio\":10.0,\"courseDTO\":{\"id\":30,\"courseName\":\"Old Geometry\",\"teacherName\":\"Mr Park\",\"grounding\":0}}]}"
        private const val OWN_ROWS = "[{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"grounding\":1,\"courseType\":2,\"totalSubject\":4,\"progressRatio\":20.0}," +
            "{\"id\":52,\"courseName\":\"First Aid\",\"teacherName\":\"Dr Cho\",\"grounding\":1,\"courseType\":1,\"totalSubject\":8,\"progressRatio\":0.0}]"
        const val OWN = "{\"all\":{\"total\":2,\"data\":$OWN_ROWS},\"complete\":{\"total\":0,\"data\":[]},\"notStart\":{\"total\":2,\"data\":$OWN_ROWS}}"
    }
}
