package com.norroza.online.edu.view.activity.exam

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.ChoiceClassListActivity
import com.norroza.online.edu.view.fragment.exam.IssueExamFragment
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.WheelView
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject

/** Teacher publishes an exam paper and reviews published papers: tile 45 → IssueExamActivity. */
@RunWith(RobolectricTestRunner::class)
class IssueExamActivityTest {
    private lateinit var gateway: GatewayStandIn

    private fun paper(id: Int, name: String, time: Int) = "{\"id\":$id,\"name\":\"$name\",\"courseName\":\"Maths A\",\"createTime\":\"2024-03-0$id 10:00:00\",\"time\":$time}"
    private val unpublished = "{\"hasNextPage\":false,\"list\":[${paper(1, "Algebra midterm", 60)},${paper(2, "Geometry quiz", 0)}]}"
    private val published = "{\"hasNextPage\":false,\"list\":[" +
        "{\"id\":5,\"name\":\"Spring final\",\"courseName\":\"Physics B\",\"startTime\":\"2024-04-01 08:00:00\",\"deadline\":\"2024-04-01 10:00:00\",\"time\":90}," +
        "{\"id\":6,\"name\":\"Autumn final\",\"courseName\":\"Physics B\",\"startTime\":\"2024-10-01 08:00:00\",\"deadline\":\"2024-10-01 10:00:00\",\"time\":90}]}"
    private val classes = "{\"classCount\":2,\"classItemDTOList\":[{\"id\":3,\"name\":\"Class A\",\"isInstructor\":false},{\"id\":4,\"name\":\"Class B\",\"isInstructor\":true}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("t/paper/page", unpublished)
        gateway.answer("t/paper/published/page", published)
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes)
        gateway.answer("t/paper/checked-publish", "null", msg = "Paper published")
        gateway.answer("t/paper/1", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun page(list: IssueExamActivity, index: Int): RecyclerView {
        val page = list.supportFragmentManager.fragments.first { it.tag!!.endsWith(":$index") } as IssueExamFragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("two papers on page $index") { rows.adapter?.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }
        return rows
    }

    private fun row(rows: RecyclerView, pos: Int) = rows.findViewHolderForAdapterPosition(pos)!!.itemView

    private fun confirm(list: IssueExamActivity, text: String) {
        val page = list.supportFragmentManager.fragments.first { it.tag!!.endsWith(":0") } as IssueExamFragment
        AppRun.runUntil("the prompt") { page.childFragmentManager.fragments.lastOrNull() is MessageDialog }
        val dialog = page.childFragmentManager.fragments.last() as MessageDialog
        AppRun.runMain(50)
        val root = dialog.dialog!!.window!!.decorView
        assertTrue(texts(root).toString(), texts(root).contains(text))
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
    }

    /** Picks day [day] of the wheel (0 today), [hour]:00 in the date wheel that is open, and confirms. */
    private fun pickTime(day: Int, hour: Int) {
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        pop.findViewById<WheelView>(R.id.wvDate1).setCenterItem(day)
        pop.findViewById<WheelView>(R.id.wvDate2).setCenterItem(hour)
        pop.findViewById<WheelView>(R.id.wvDate3).setCenterItem(0)
        pop.findViewById<View>(R.id.btSubmit).performClick()
    }

    @Test
    fun teacherPublishesAPaperToAClassWithinATimeWindow() {
        val list = AppRun.tile(AppRun.home(), 45) as IssueExamActivity
        val rows = page(list, 0)
        assertEquals("Geometry quiz", row(rows, 1).findViewById<TextView>(R.id.tvTitle).text.toString())
        row(rows, 0).findViewById<View>(R.id.btnOpen).performClick()
        confirm(list, "是否立即下发该试卷?")
        val choose = AppRun.next(list) as ChoiceClassListActivity
        val classRows = choose.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("two classes") { classRows.adapter?.itemCount == 2 && classRows.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("Class A", "Class B"), (0..1).map { row(classRows, it).findViewById<TextView>(R.id.tvClass).text.toString() })
        row(classRows, 1).findViewById<View>(R.id.llClass).performClick()

        choose.findViewById<View>(R.id.tvStart).performClick()
        pickTime(1, 8)                                   // tomorrow 08:00
        AppRun.runMain(600)                              // the end picker opens by itself
        pickTime(1, 10)                                  // tomorrow 10:00
        val button = choose.findViewById<Button>(R.id.btnNext)
        assertTrue(button.isEnabled)
        button.performClick()

        val sent = JSONObject(gateway.await("t/paper/checked-publish").body)
        assertEquals("1", sent.getString("id"))
        assertEquals("[4]", sent.getJSONArray("classIds").toString())
        assertTrue(sent.getString("startTime"), sent.getString("startTime").endsWith(" 08:00:00"))
        assertTrue(sent.getString("deadline"), sent.getString("deadline").endsWith(" 10:00:00"))
        AppRun.runUntil("the answer shown") { AppRun.toast() == "Paper published" }
        assertTrue(choose.isFinishing)
    }

    @Test
    fun startTimeAlreadyPastIsRefusedAndNothingIsSent() {
        val list = AppRun.tile(AppRun.home(), 45) as IssueExamActivity
        row(page(list, 0), 0).findViewById<View>(R.id.btnOpen).performClick()
        confirm(list, "是否立即下发该试卷?")
        val choose = AppRun.next(list) as ChoiceClassListActivity
        val classRows = choose.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("two classes") { classRows.findViewHolderForAdapterPosition(1) != null }
        row(classRows, 0).findViewById<View>(R.id.llClass).performClick()
        choose.findViewById<View>(R.id.tvStart).performClick()
        pickTime(0, 0)                                   // today 00:00
        assertEquals(choose.getString(R.string.开始时间大于当前时间的时间点), AppRun.toast())
        assertEquals("", choose.findViewById<TextView>(R.id.tvStart).text.toString())
        assertFalse(choose.findViewById<Button>(R.id.btnNext).isEnabled)
        assertTrue(gateway.requests.none { it.path == "t/paper/checked-publish" })
    }

    @Test
    fun teacherDeletesAnUnpublishedPaperAndAPaperWithoutDurationIsRefused() {
        val list = AppRun.tile(AppRun.home(), 45) as IssueExamActivity
        val rows = page(list, 0)
        row(rows, 1).findViewById<View>(R.id.btnOpen).performClick()
        assertEquals("考试时长配置异常", AppRun.toast())

        row(rows, 0).findViewById<View>(R.id.btnDel).performClick()
        confirm(list, "是否删除该试卷?")
        assertEquals("DELETE", gateway.await("t/paper/1").method)
        AppRun.runUntil("the paper gone") { rows.adapter!!.itemCount == 1 }
        assertEquals("Geometry quiz", row(rows, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun teacherReviewsPublishedPapers() {
        val list = AppRun.tile(AppRun.home(), 45) as IssueExamActivity
        list.findViewById<View>(R.id.rd2).performClick()
        val rows = page(list, 1)
        assertTrue(gateway.requests.any { it.path == "t/paper/published/page" && it.query.contains("pageNum=1") })
        val first = row(rows, 0)
        assertEquals("Spring final", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.tvTime).text.endsWith("2024-04-01 08:00:00~2024-04-01 10:00:00"))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivState).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.btnOpen).visibility)
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
