package com.norroza.online.edu.view.activity.online_library

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.online_library.LibraryListFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Online library (tile 67): a school's books, a book's cover page and shelf, reading; the reading room. */
@RunWith(RobolectricTestRunner::class)
class LibrarySchoolActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("student-info-modification-apply/user-info", "{\"userClassInfoDTO\":[" +
            "{\"classId\":3,\"universityId\":1,\"universityName\":\"North College\"},{\"classId\":5,\"universityId\":2,\"universityName\":\"South College\"}]}")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** The library of the second school listed (South College). */
    private fun library(): FragmentActivity {
        val schools = AppRun.tile(AppRun.home(), 67)
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the schools") { list.adapter?.itemCount == 2 }
        row(list, 1).performClick()
        return AppRun.next(schools) as FragmentActivity
    }

    @Test
    fun studentShelvesABookAndOpensItToRead() {
        gateway.answer("library/onlineCategory/fetchAllCategoryList", "{\"total\":1,\"list\":[{\"id\":8,\"categoryName\":\"Science\"}]}")
        gateway.answer("library/onlineBook/bookList", "{\"total\":2,\"list\":[" +
            "{\"id\":501,\"title\":\"Stars\",\"author\":\"A. Lee\",\"status\":1,\"pages\":120}," +
            "{\"id\":502,\"title\":\"Rivers\",\"author\":\"B. Kim\",\"status\":1,\"pages\":80}]}")
        gateway.answer("library/onlineBook/bookDetails", "{\"id\":502,\"title\":\"Rivers\",\"author\":\"B. Kim\",\"press\":\"Blue Press\",\"bookStatus\":1," +
            "\"existBookCase\":0,\"pages\":3,\"progressPages\":2,\"readTotal\":12,\"url\":\"http://127.0.0.1:${gateway.port}/app-gateway/files/rivers.pdf\"}")
        gateway.answerRaw("files/rivers.pdf", 200, PDF)
        gateway.answer("library/onlineBook/addBookCase", "true")
        gateway.answer("library/onlineBook/removeBookCase", "true")
        gateway.answer("library/bookNote/addBookNote", "\"Note added\"")
        gateway.answer("library/bookNote/findBookNoteDetails", "{\"total\":1,\"list\":[{\"id\":9,\"content\":\"Rivers shape valleys\",\"pages\":1}]}")
        gateway.answer("library/readRecord/addStuRecord", "true")
        val library = library()
        assertEquals("pageNum=1&pageSize=15&categoryId=&status=1&universityId=2", gateway.await("library/onlineBook/bookList").query)
        val books = AppRun.fragments(library).filterIsInstance<LibraryListFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the books") { books.adapter is com.norroza.online.edu.common.adapter.online_library.LibraryBookAdapter && books.adapter?.itemCount == 2 }
        assertEquals("Rivers", row(books, 1).findViewById<TextView>(R.id.tvLessonName1).text.toString())
        row(books, 1).performClick()
        val cover = AppRun.next(library)
        assertEquals("userId=7&bookId=502&userType=2&universityId=2", gateway.await("library/onlineBook/bookDetails").query)
        AppRun.runUntil("the book's details") { text(cover, R.id.tvPress) == "Blue Press" }
        assertEquals("Rivers", text(cover, R.id.tvBookName))

        cover.findViewById<View>(R.id.btnJoin).performClick()
        assertEquals("{\"bookId\":502,\"universityId\":2,\"userId\":7,\"userType\":2}", gateway.await("library/onlineBook/addBookCase").body)
        AppRun.runUntil("the book on the shelf") { text(cover, R.id.btnJoin) == cover.getString(R.string.已加入书架) }
        cover.findViewById<View>(R.id.btnJoin).performClick()
        val removed = gateway.await("library/onlineBook/removeBookCase")
        assertEquals("DELETE bookIds=502&userId=7&userType=2", "${removed.method} ${removed.query}${removed.body}")
        AppRun.runUntil("the book off the shelf") { text(cover, R.id.btnJoin) == cover.getString(R.string.加入书架) }

        cover.findViewById<View>(R.id.btnReading).performClick()
        AppRun.runUntil("the reader started") { shadowOf(cover).peekNextStartedActivity() != null }
        val opened = Robolectric.buildActivity(ReadingPdfActivity::class.java, shadowOf(cover).nextStartedActivity).setup()
        val reader = opened.get()
        gateway.await("files/rivers.pdf") // the book's file is fetched for the reader, then opened
        assertEquals("Rivers", text(reader, R.id.txt_title))
        AppRun.runUntil("the book's pages") { text(reader, R.id.tvPages) == "1/3" }
        assertEquals(View.GONE, reader.findViewById<View>(R.id.llComplete).visibility)
        reader.findViewById<View>(R.id.tvBack).performClick() // back to the page read up to (progressPages 2)
        assertEquals("2/3", text(reader, R.id.tvPages))
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.tvBack).visibility)
        swipeLeft(reader.findViewById(R.id.pdfView2))
        AppRun.runUntil("the last page") { text(reader, R.id.tvPages) == "3/3" }
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.llComplete).visibility)

        val save = reader.findViewById<View>(R.id.tvSave)
        save.performClick() // an empty note is not sent
        reader.findViewById<android.widget.EditText>(R.id.edtNote).setText("Rivers shape valleys")
        save.performClick()
        assertEquals("{\"universityId\":2,\"bookId\":502,\"content\":\"Rivers shape valleys\",\"pages\":3,\"userId\":7,\"userType\":2}",
            gateway.await("library/bookNote/addBookNote").body)
        assertEquals(1, gateway.requests.count { it.path == "library/bookNote/addBookNote" })
        AppRun.runUntil("the saved note") { AppRun.toast() == "Note added" }
        assertEquals("universityId=2&bookId=502&pageNum=1&pageSize=200&userId=7&userType=2", gateway.await("library/bookNote/findBookNoteDetails").query)

        reader.onBackPressed() // leaving reports the reading, up to the last page
        assertEquals(true, reader.isFinishing)
        opened.pause().stop()
        val read = org.json.JSONObject(gateway.await("library/readRecord/addStuRecord").body)
        assertEquals("502 3 3 2", "${read["bookId"]} ${read["pages"]} ${read["allPages"]} ${read["universityId"]}")
    }

    /** The keyboard's search key gives an editor action without a key event: the books of the typed text are asked for. */
    @Test
    fun studentSearchesTheBooksWithTheKeyboardsSearchKey() {
        gateway.answer("library/onlineBook/bookList", "{\"total\":0,\"list\":[]}")
        val library = library()
        gateway.await("library/onlineBook/bookList")
        val search = AppRun.fragments(library).filterIsInstance<LibraryListFragment>().single().requireView().findViewById<android.widget.EditText>(R.id.edtSearch)
        search.setText("Rivers")
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        AppRun.runUntil("the search") { gateway.requests.any { it.path == "library/onlineBook/bookList" && "title=" in it.query } }
        assertEquals("pageNum=1&pageSize=15&categoryId=&title=Rivers&author=Rivers&status=1&universityId=2",
            gateway.requests.last { it.path == "library/onlineBook/bookList" }.query)
    }

    /** A quick right-to-left swipe across [view]. */
    private fun swipeLeft(view: View) {
        val t = android.os.SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 300f).forEachIndexed { i, (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x, 100f, 0))
        }
    }

    @Test
    fun studentOpensABookBeingReadFromTheReadingRoomShelf() {
        gateway.answer("library/onlineBook/bookList", "{\"total\":0,\"list\":[]}")
        gateway.answer("library/onlineBook/findBookCase", "{\"reading\":{\"count\":2,\"url\":\"\"},\"unRead\":{\"count\":1,\"url\":\"\"}," +
            "\"completeRead\":{\"count\":0,\"url\":\"\"},\"browse\":{\"count\":3,\"url\":\"\"}}")
        gateway.answer("library/onlineBook/bookCaseItemDetails", "{\"total\":2,\"list\":[" +
            "{\"id\":1,\"bookId\":501,\"title\":\"Stars\",\"bookStatus\":1,\"readPages\":10,\"bookPages\":120}," +
            "{\"id\":2,\"bookId\":502,\"title\":\"Rivers\",\"bookStatus\":1,\"readPages\":40,\"bookPages\":80}]}")
        gateway.answer("library/onlineBook/bookDetails", "{\"id\":502,\"title\":\"Rivers\",\"press\":\"Blue Press\",\"bookStatus\":1,\"existBookCase\":1,\"pages\":3," +
            "\"url\":\"http://127.0.0.1:${gateway.port}/app-gateway/files/rivers.pdf\"}")
        gateway.answerRaw("files/rivers.pdf", 200, PDF)
        gateway.answer("library/readRecord/recordDetails", "{\"readTotal\":2,\"reallyTime\":125,\"totalTime\":130,\"pageInfo\":{\"total\":2,\"list\":[" +
            "{\"id\":1,\"bookId\":501,\"title\":\"Stars\",\"author\":\"A. Lee\",\"bookStatus\":1,\"isDel\":0,\"readProgress\":\"8%\",\"reallyTime\":30}," +
            "{\"id\":2,\"bookId\":502,\"title\":\"Rivers\",\"author\":\"B. Kim\",\"bookStatus\":0,\"isDel\":0,\"readProgress\":\"50%\",\"reallyTime\":95}]}}")
        gateway.answer("library/bookNote/bookNoteList", "{\"noteCount\":4,\"pageInfo\":{\"total\":2,\"list\":[" +
            "{\"bookId\":501,\"title\":\"Stars\",\"author\":\"A. Lee\",\"bookStatus\":1,\"noteCount\":1},{\"bookId\":502,\"title\":\"Rivers\",\"author\":\"B. Kim\",\"bookStatus\":1,\"noteCount\":3}]}}")
        gateway.answer("library/bookNote/findBookNoteDetails", "{\"total\":0,\"list\":[]}")
        val library = library()
        library.findViewById<View>(R.id.rd2).performClick()
        assertEquals("userId=7&universityId=2&userType=2", gateway.await("library/onlineBook/findBookCase").query)
        AppRun.runUntil("the shelves") { AppRun.fragments(library).firstOrNull { it is com.norroza.online.edu.view.fragment.online_library.MyBookRackFragment }
            ?.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == 4 }
        val shelves = AppRun.fragments(library).first { it is com.norroza.online.edu.view.fragment.online_library.MyBookRackFragment }.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        row(shelves, 0).performClick()
        val reading = AppRun.next(library)
        assertEquals("pageNum=1&pageSize=10&type=1&universityId=2&userId=7&userType=2", gateway.await("library/onlineBook/bookCaseItemDetails").query)
        val books = reading.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the books being read") { books.adapter?.itemCount == 2 }
        assertEquals("Rivers", row(books, 1).findViewById<TextView>(R.id.tvLessonName1).text.toString())
        row(books, 1).performClick()
        val cover = AppRun.next(reading)
        assertEquals("userId=7&bookId=502&userType=2&universityId=2", gateway.await("library/onlineBook/bookDetails").query)
        AppRun.runUntil("the book's details") { text(cover, R.id.tvPress) == "Blue Press" }

        val room = AppRun.fragments(library).first { it is com.norroza.online.edu.view.fragment.online_library.ReadingRoomFragment }.requireView()
        room.findViewById<View>(R.id.rd2).performClick() // the reading room's records
        var page: View? = null
        AppRun.runUntil("the reading records") {
            page = AppRun.fragments(library).firstOrNull { it is com.norroza.online.edu.view.fragment.online_library.ReadRecordFragment }
                ?.view?.takeIf { it.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
            page != null
        }
        val records = page!!.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("pageNum=1&pageSize=10&universityId=2&userId=7&userType=2", gateway.await("library/readRecord/recordDetails").query)
        assertEquals("阅读书籍数量：2本      阅读书籍总时长：2小时 5分钟", page!!.findViewById<TextView>(R.id.tvTotal).text.toString())
        assertEquals("Stars 已下线", row(records, 0).let { "${it.findViewById<TextView>(R.id.tvLessonName).text} ${it.findViewById<TextView>(R.id.tvStatus).text}" })
        assertEquals("阅读时长：1小时 35分钟", row(records, 1).findViewById<TextView>(R.id.tvReadTime).text.toString())
        row(records, 0).performClick() // an offline book is not opened
        assertEquals("管理员已下线该书籍，无法继续阅读", AppRun.toast())
        row(records, 1).performClick()
        val again = AppRun.next(library)
        AppRun.runUntil("the record's book") { gateway.requests.count { it.path == "library/onlineBook/bookDetails" } == 2 && text(again, R.id.tvPress) == "Blue Press" }
        assertEquals("userId=7&bookId=502&userType=2&universityId=2", gateway.requests.last { it.path == "library/onlineBook/bookDetails" }.query)
        again.findViewById<View>(R.id.btnReading).performClick()
        val reader = AppRun.next(again) as ReadingPdfActivity
        assertEquals("Rivers", text(reader, R.id.txt_title))
        AppRun.runUntil("the book's pages") { text(reader, R.id.tvPages) == "1/3" }

        library.findViewById<View>(R.id.rd3).performClick() // the reading room's notes
        assertEquals("pageNum=1&pageSize=10&universityId=2&userId=7&userType=2", gateway.await("library/bookNote/bookNoteList").query)
        AppRun.runUntil("the noted books") { AppRun.fragments(library).firstOrNull { it is com.norroza.online.edu.view.fragment.online_library.ReadNoteFragment }
            ?.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        val noted = AppRun.fragments(library).first { it is com.norroza.online.edu.view.fragment.online_library.ReadNoteFragment }.requireView().findViewById<RecyclerView>(R.id.rvList)
        assertEquals("Rivers", row(noted, 1).findViewById<TextView>(R.id.tvLessonName).text.toString())
        row(noted, 1).performClick()
        AppRun.next(library)
        AppRun.runUntil("the book's notes asked for") { gateway.requests.any { it.path == "library/bookNote/findBookNoteDetails" && "bookId=502" in it.query } }
    }

    companion object {
        /** A three-page PDF file. */
        val PDF = "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3>>endobj\n" +
            (3..5).joinToString("") { "$it 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n" } + "trailer<</Root 1 0 R>>\n%%EOF\n"
    }
}
