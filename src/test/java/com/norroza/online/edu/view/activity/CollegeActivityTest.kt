package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.ImgListFragment
import com.norroza.online.edu.view.fragment.LessonFragment
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.widget.mzbanner.MZBannerView
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A college page from the home banner: its image tabs and planned courses, one of which opens. */
@RunWith(RobolectricTestRunner::class)
class CollegeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun collegeBannerShowsImagesAndPlannedCoursesThatOpen() {
        gateway.answer("banner/list", "[{\"id\":1,\"appImage\":\"http://img/b1.png\",\"appType\":2,\"appAddress\":\"http://news\"}," +
            "{\"id\":2,\"appImage\":\"http://img/b2.png\",\"appType\":4,\"appAddress\":\"12\"}]")
        gateway.answer("major/recommend-detail", MAJOR)
        gateway.answer("course-permission/user/authorization", "true")
        val home = AppRun.home()
        AppRun.runUntil("the banner") { gateway.requests.any { it.path == "banner/list" } && AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        val banner = AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().single().requireView().findViewById<MZBannerView>(R.id.vp_banner)
        val click = MZBannerView::class.java.getDeclaredField("pageClickListener").apply { isAccessible = true }
        AppRun.runUntil("the banner pages") { click.get(banner) != null }
        (click.get(banner) as MZBannerView.OnPageClickListener).onPageClick(banner, 1)
        val college = AppRun.next(home) as FragmentActivity
        assertEquals("majorId=12", gateway.await("major/recommend-detail").query)

        val pager = college.findViewById<ViewPager>(R.id.vpCollege)
        AppRun.runUntil("the college tabs") { pager.adapter?.count == 3 }
        AppRun.runMain(200)
        val images = AppRun.fragments(college).filterIsInstance<ImgListFragment>()
        assertEquals(listOf(2, 3), images.map { it.requireView().findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount })

        college.findViewById<RadioGroup>(R.id.rgCollege).check(R.id.rd3)
        college.findViewById<RadioGroup>(R.id.rgCollege).check(R.id.rd2)
        AppRun.runMain(200)
        val plan = AppRun.fragments(college).filterIsInstance<LessonFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvList)
        plan.measure(0, 0); plan.layout(0, 0, 1080, 2000)
        assertEquals(2, plan.adapter!!.itemCount)
        val first = plan.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Drawing Shapes", first.findViewById<TextView>(R.id.tvLessonName).text.toString())
        first.findViewById<View>(R.id.rlItem).performClick()
        assertTrue(AppRun.next(college) is LessonDetailActivity)
        assertEquals("courseId=32", gateway.await("course/courseInfo").query)
    }

    companion object {
        private const val PLAN = "{\\\"1\\\":[{\\\"name\\\":\\\"Drawing\\\",\\\"teacherName\\\":\\\"Mr Kim\\\",\\\"courseInfo\\\":{\\\"id\\\":32,\\\"courseName\\\":\\\"Drawing Shapes\\\",\\\"totalSubject\\\":4}}," +
            "{\\\"name\\\":\\\"Algebra\\\",\\\"teacherName\\\":\\\"Ms Lee\\\",\\\"courseInfo\\\":{\\\"id\\\":31,\\\"courseName\\\":\\\"Algebra Basics\\\",\\\"totalSubject\\\":6}}]}"
        const val MAJOR = "{\"id\":12,\"name\":\"Design\",\"type\":1,\"appDescription\":\"http://img/m1.png$#http://img/m2.png$#http://img/m3.png\",\"content\":\"$PLAN\"," +
            "\"universityList\":[{\"id\":1,\"name\":\"North College\",\"description\":\"http://img/u1.png$#http://img/u2.png\",\"major\":{\"type\":1}}]}"
    }
}
