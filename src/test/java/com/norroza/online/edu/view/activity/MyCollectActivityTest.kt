package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.certification_train.TrainVideoDetailsActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Course collections: the collected courses from the home tile; open one, remove chosen ones. */
@RunWith(RobolectricTestRunner::class)
class MyCollectActivityTest {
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
    fun studentOpensACollectedCourseAndRemovesTheChosenOnes() {
        gateway.answer("user/like/course", COLLECTED)
        gateway.answer("course/batchCancelLike", "true")
        val collect = AppRun.tile(AppRun.home(), 25)
        assertEquals("pageSize=10&pageNum=1", gateway.await("user/like/course").query)
        val list = collect.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the collected courses") { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        fun row(pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView
        assertEquals(listOf("Drawing Shapes", "First Aid"), (0..1).map { row(it).findViewById<TextView>(R.id.tvLessonName).text.toString() })

        row(1).findViewById<View>(R.id.rlItem).performClick()
        val train = AppRun.next(collect)
        assertTrue(train is TrainVideoDetailsActivity)
        assertEquals(52, train.intent.getIntExtra("courseId", 0))
        row(0).findViewById<View>(R.id.rlItem).performClick()
        assertTrue(AppRun.next(collect) is LessonDetailActivity)

        // choosing mode: delete with nothing chosen sends nothing
        collect.findViewById<View>(R.id.titlebar_txt_right).performClick()
        collect.findViewById<Button>(R.id.btnDelete).performClick()
        AppRun.runMain(200)
        assertEquals(0, gateway.requests.count { it.path == "course/batchCancelLike" })
        collect.findViewById<CheckBox>(R.id.ckItem).isChecked = true
        collect.findViewById<Button>(R.id.btnDelete).performClick()
        AppRun.runMain(100)
        AppRun.fragments(collect as FragmentActivity).filterIsInstance<DialogFragment>().single()
            .requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("ids=32,52&type=1", gateway.await("course/batchCancelLike").query)
        AppRun.runUntil("the rows removed") { list.adapter?.itemCount == 0 }
        assertEquals(collect.getString(R.string.deleteSuccess), toast())
    }

    companion object {
        const val COLLECTED = "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"grounding\":1,\"totalSubject\":4}," +
            "{\"id\":52,\"courseName\":\"First Aid\",\"teacherName\":\"Dr Cho\",\"grounding\":1,\"totalSubject\":8,\"tags\":\"certificate\"}]}"
    }
}
