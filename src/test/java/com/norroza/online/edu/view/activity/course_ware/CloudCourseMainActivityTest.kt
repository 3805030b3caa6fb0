package com.norroza.online.edu.view.activity.course_ware

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.NameSearchActivity
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.awaitQuery
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.click
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.laid
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.popup
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.row
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.rowOf
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.rowTexts
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.toastText
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A student's cloud classroom (tile 18): courseware broadcasts, their resources, and cloud courses. */
@RunWith(RobolectricTestRunner::class)
class CloudCourseMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun studentFiltersBroadcastsAndOpensTheirResources() {
        gateway.answer("university/findStudentUniversityList", """[{"id":1,"name":"North College"},{"id":2,"name":"South College"}]""")
        gateway.answer("ctTerms/listByUniversityId", """[{"id":11,"name":"Autumn 2026","startDate":"2026-09-01","endDate":"2027-01-20","currentTerm":1},
            {"id":10,"name":"Spring 2026","startDate":"2026-02-20","endDate":"2026-07-10","currentTerm":0}]""")
        gateway.answer("t-course-ware-broadcast/teachers", """[{"createUserId":41,"createUserName":"Ms Lee"},{"createUserId":42,"createUserName":"Mr Ode"}]""")
        gateway.answer("t-course-ware-broadcast/broadcast-list", """{"list":[{"id":71,"qrBookCourseName":"Biology","tcourseWareName":"Cells","createUserName":"Ms Lee","version":"v1"},
            {"id":72,"qrBookCourseName":"Physics","tcourseWareName":"Forces","createUserName":"Mr Ode","version":"v2"}],"total":2}""")
        gateway.answer("t-course-ware-broadcast/resources", """{"id":71,"tcourseWareResourceRelations":[{"id":81,"type":4,"fileName":"Quiz 1"},
            {"id":82,"type":3,"fileName":"Diagram","resource":""},{"id":83,"type":6,"fileName":"Notes.docx","resource":"http://files.example/notes.docx"}]}""")
        val main = AppRun.tile(AppRun.home(), 18)
        click(main.findViewById(R.id.tvItem1))
        val radio = AppRun.next(main)
        gateway.awaitQuery("t-course-ware-broadcast/broadcast-list", "createUserId=&startDate=2026-09-01&endDate=2027-01-20&universityId=2")
        val list = radio.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the broadcasts") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Course name：Biology", "Course name：Physics"), rowTexts(list, R.id.tvName))

        click(radio.findViewById(R.id.tvTeacher))                   // one teacher only
        val teachers = laid(popup()).findViewById<ListView>(R.id.lvList)
        teachers.performItemClick(teachers.getChildAt(2), 2, 2)
        gateway.awaitQuery("t-course-ware-broadcast/broadcast-list", "createUserId=42&")

        click(radio.findViewById(R.id.edtSearch))                   // a course name from the search screen
        val search = shadowOf(radio).nextStartedActivity
        assertEquals(NameSearchActivity::class.java.name, search.component!!.className)
        shadowOf(radio).receiveResult(search, Activity.RESULT_OK, Intent().putExtra("name", "Cells"))
        gateway.awaitQuery("t-course-ware-broadcast/broadcast-list", "createUserId=42&startDate=2026-09-01&endDate=2027-01-20&universityId=2&courseName=Cells")

        click(rowOf(radio.window.decorView, "Course name：Biology"))
        val info = AppRun.next(radio)
        assertEquals("pageNum=1&pageSize=10&id=71&type=0", gateway.await("t-course-ware-broadcast/resources").query)
        val resources = info.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the resources") { resources.adapter?.itemCount == 3 }
        assertEquals(listOf("Quiz 1", "Diagram", "Notes.docx"), rowTexts(resources, R.id.tvName))

        click(row(resources, 1))              // a picture without a file
        AppRun.runUntil("the toast") { toastText() == "图片路径不存在" }
        assertNull(shadowOf(info).peekNextStartedActivity())
        click(row(resources, 2))
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://files.example/notes.docx", shadowOf(info).nextStartedActivity.getStringExtra("url"))
        click(row(resources, 0))
        val quiz = shadowOf(info).nextStartedActivity
        assertEquals(WorkTestActivity::class.java.name, quiz.component!!.className)
        assertEquals(listOf(81, 0, 3), listOf(quiz.getIntExtra("id", -1), quiz.getIntExtra("type", -1), quiz.getIntExtra("classId", -1)))
    }
    @Test
    fun studentOpensACloudCourseAndPlaysAReadyVideo() {
        gateway.answer("qrbook/video/books", """[{"id":91,"name":"Biology video book","imgUrl":"http://files.example/b.png"},{"id":92,"name":"Physics video book"}]""")
        gateway.answer("qrbook/video/book/91/suffixes", """{"courseName":"Biology","isbn":"9780000000001","suffixes":[{"name":"Unit 1",
            "videos":[{"videoId":"v-11","videoName":"Cells intro"},{"videoId":"","videoName":"Cells lab"}],"sublist":[]}]}""")
        gateway.answer("obs/courseware-temporary", "\"http://media.example/v-11.mp4\"")
        val main = AppRun.tile(AppRun.home(), 18)
        click(main.findViewById(R.id.tvItem2))
        val courses = AppRun.next(main)
        assertEquals("pageNum=1&pageSize=100", gateway.await("qrbook/video/books").query)
        val list = courses.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the cloud courses") { list.adapter?.itemCount == 2 }

        click(rowOf(courses.window.decorView, "Biology video book"))
        val lesson = AppRun.next(courses)
        gateway.await("qrbook/video/book/91/suffixes")
        AppRun.runUntil("the course details") { lesson.findViewById<TextView>(R.id.tvName).text == "Biology" }
        assertEquals("ISBN：9780000000001", lesson.findViewById<TextView>(R.id.tvDesc).text.toString())

        assertEquals("objectKey=v-11", gateway.await("obs/courseware-temporary").query)   // the first ready video, on opening

        click(rowOf(lesson.window.decorView, "Cells lab"))           // still being processed: nothing is asked for
        AppRun.runUntil("the toast") { toastText() == "视频正在处理中" }
        AppRun.runMain(300)
        assertEquals(1, gateway.requests.count { it.path == "obs/courseware-temporary" })
        click(rowOf(lesson.window.decorView, "Cells intro"))
        AppRun.runUntil("the video asked for again") { gateway.requests.count { it.path == "obs/courseware-temporary" } == 2 }
    }
}
