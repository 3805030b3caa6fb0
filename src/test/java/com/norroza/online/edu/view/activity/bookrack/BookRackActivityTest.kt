package com.norroza.online.edu.view.activity.bookrack

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Bookshelf (student tile 23): the shelf, a book's details, adding and deleting; its courseware, videos and exercises. */
@RunWith(RobolectricTestRunner::class)
class BookRackActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("bar-code/list-bookcase", "{\"hasNextPage\":false,\"list\":[" +
            "{\"bookId\":21,\"bookName\":\"Calculus\",\"coding\":\"9787000000011\",\"imgUrl\":\"https://img.example/c.jpg\"}," +
            "{\"bookId\":22,\"bookName\":\"Physics\",\"coding\":\"9787000000022\",\"imgUrl\":\"https://img.example/p.jpg\"}]}")
        gateway.answer("bar-code/book-info", BOOK)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The shelf from tile 23, once its books show; the shelf's list. */
    private fun shelf(): Pair<Activity, RecyclerView> {
        val rack = AppRun.tile(AppRun.home(), 23)
        val list = rack.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the shelf's books") { list.adapter?.itemCount == 2 }
        return rack to list
    }

    /** Opens the book in shelf row [pos] and waits for its details; the details screen. */
    private fun book(rack: Activity, list: RecyclerView, pos: Int): Activity {
        row(list, pos).findViewById<View>(R.id.iv_book_icon).performClick()
        val info = AppRun.next(rack)
        AppRun.runUntil("the book's details") { info.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 3 }
        return info
    }

    @Test
    fun studentOpensABookOnTheShelfAndDeletesAChosenOne() {
        gateway.answer("bar-code/insert-book", "true")
        gateway.answer("bar-code/delete", "true")
        val (rack, list) = shelf()
        assertEquals("bookName=&pageNum=1&pageSize=10", gateway.await("bar-code/list-bookcase").query)
        assertEquals("Physics", text(row(list, 1), R.id.tv_book_name))
        val info = book(rack, list, 1)
        assertEquals("coding=9787000000022", gateway.await("bar-code/book-info").query)
        assertEquals("Physics", text(info.window.decorView, R.id.tvBookName))
        info.findViewById<View>(R.id.tvRight).performClick()
        assertEquals("id=22", gateway.await("bar-code/insert-book").body)
        AppRun.runUntil("the added message") { AppRun.toast() == "已成功加入书架" }

        rack.findViewById<View>(R.id.titlebar_txt_right).performClick()
        rack.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals("请先选择要删除的书籍", AppRun.toast())
        row(list, 0).findViewById<View>(R.id.iv_book_icon).performClick()
        rack.findViewById<View>(R.id.tvDelete).performClick()
        AppRun.runMain(100)
        AppRun.fragments(rack as FragmentActivity).filterIsInstance<DialogFragment>().single().requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val deleted = gateway.await("bar-code/delete")
        assertEquals("DELETE idList=21", "${deleted.method} ${deleted.query}${deleted.body}")
        AppRun.runUntil("the book removed") { list.adapter?.itemCount == 1 }
        assertEquals("书籍已成功删除", AppRun.toast())
    }

    @Test
    fun aBookChosenForDeletingStaysChosenWhenTheShelfScrolls() {
        gateway.answer("bar-code/list-bookcase", (21..32).joinToString(",", "{\"hasNextPage\":false,\"list\":[", "]}") {
            "{\"bookId\":$it,\"bookName\":\"Book $it\",\"coding\":\"97870000000$it\",\"imgUrl\":\"https://img.example/$it.jpg\"}" })
        gateway.answer("bar-code/delete", "true")
        val rack = AppRun.tile(AppRun.home(), 23)
        val list = rack.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the shelf's books") { list.adapter?.itemCount == 12 }
        rack.findViewById<View>(R.id.titlebar_txt_right).performClick()
        // One row of covers on screen, so the rows that scroll off lend their views to later books.
        val h = row(list, 0).height
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, h)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_book_icon).performClick()
        repeat(4) { list.scrollBy(0, h) }
        rack.findViewById<View>(R.id.tvDelete).performClick()
        AppRun.runMain(100)
        AppRun.fragments(rack as FragmentActivity).filterIsInstance<DialogFragment>().single().requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val deleted = gateway.await("bar-code/delete")
        assertEquals("DELETE idList=21", "${deleted.method} ${deleted.query}${deleted.body}")
    }

    @Test
    fun studentOpensABooksCoursewareVideoAndExercises() {
        gateway.answer("bar-code/get-course-ware/55", "{\"list\":[{\"id\":\"81\",\"name\":\"Forces.pptx\",\"url\":\"https://files.example/forces.pptx\"}," +
            "{\"id\":\"82\",\"name\":\"Motion.pdf\",\"url\":\"https://files.example/motion.pdf\"}]}")
        gateway.answer("bar-code/get-url", "\"vid-601-abc\"")
        gateway.answer("bar-code/get-work/602", "{\"name\":\"Chapter 1 exercises\",\"datas\":[]}")
        val (rack, list) = shelf()
        val info = book(rack, list, 1)
        info.findViewById<View>(R.id.btnDownLoad).performClick()
        val wares = AppRun.next(info)
        val files = wares.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the courseware") { files.adapter?.itemCount == 2 }
        assertEquals("Motion.pdf", text(row(files, 1), R.id.tvName))
        row(files, 1).findViewById<View>(R.id.btnDo).performClick()
        val web = shadowOf(wares).nextStartedActivity
        assertEquals("WebActivity https://view.officeapps.live.com/op/view.aspx?src=https://files.example/motion.pdf",
            web.component!!.shortClassName.substringAfterLast('.') + " " + web.getStringExtra("url"))

        val contents = info.findViewById<RecyclerView>(R.id.rvList)
        row(contents, 0).findViewById<View>(R.id.lookVideoBtn).performClick()
        assertEquals("source=1&courseRelationId=601", gateway.await("bar-code/get-url").query)
        val player = AppRun.next(info)
        assertEquals("vid-601-abc", player.intent.getStringExtra("vId"))
        gateway.await("vodSts/token") // the player asks for its play token
        row(contents, 1).findViewById<View>(R.id.lookVideoBtn).performClick()
        gateway.await("bar-code/get-work/602")
        AppRun.runUntil("the exercises started") { shadowOf(info).peekNextStartedActivity() != null }
        val work = shadowOf(info).nextStartedActivity // WorkTestActivity takes the exercises from here
        assertEquals(listOf("WorkTestActivity", 3, "{\"name\":\"Chapter 1 exercises\",\"datas\":[]}"),
            listOf(work.component!!.shortClassName.substringAfterLast('.'), work.getIntExtra("type", 0), work.getStringExtra("content")))
    }

    companion object {
        const val BOOK = "{\"id\":22,\"name\":\"Physics\",\"imgUrl\":\"https://img.example/p.jpg\",\"description\":\"Forces and motion\",\"courseWareId\":55," +
            "\"courseWareName\":\"Physics slides\",\"treeBookDTOList\":[" +
            "{\"name\":\"Chapter 1 video\",\"source\":\"1\",\"courseRelationId\":\"601\"}," +
            "{\"name\":\"Chapter 1 exercises\",\"source\":\"3\",\"courseRelationId\":\"602\"}," +
            "{\"name\":\"Chapter 2\",\"courseRelationId\":\"603\"}]}"
    }
}
