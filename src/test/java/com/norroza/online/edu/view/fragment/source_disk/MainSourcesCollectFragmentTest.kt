package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.source_disk.SourceLessonActivity
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.click
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.row
import com.norroza.online.edu.view.activity.source_disk.ResourceRun.rowTexts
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

/** A teacher's collected teaching resources: My collection (tile 48) → resources tab. */
@RunWith(RobolectricTestRunner::class)
class MainSourcesCollectFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("book/teacher/listCollect", """{"list":[{"id":1,"name":"Maths 1","author":"Ann","publisher":"Pub A","bookStatus":1,"updateDate":1700000000000},
            {"id":2,"name":"Physics 2","author":"Bob","publisher":"Pub B","bookStatus":2,"updateDate":1700000000000}],"total":2}""")
        gateway.answer("resources/teacher/pageCollect", """{"list":[{"id":21,"name":"Nursing case","uploadUserName":"Dee","bookStatus":1},{"id":22,"name":"Welding case","bookStatus":1}],"total":2}""")
        gateway.answer("book/existVersion", "\"true\"")
        gateway.answer("book/cancelCollectBook/2", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun teacherOpensAndUncollectsCollectedBooksAndCases() {
        val collection = AppRun.tile(AppRun.home(), 48) as FragmentActivity
        click(collection.findViewById(R.id.tvTestNote))
        val books = list(collection, 1)
        AppRun.runUntil("the collected books") { books.adapter?.itemCount == 2 }
        assertEquals(listOf("Maths 1", "Physics 2"), rowTexts(books, R.id.tvLessonName))
        assertEquals("pageNum=1&pageSize=10&resourcesType=1", gateway.await("book/teacher/listCollect").query)

        click(row(books, 1).findViewById(R.id.rlHot))                // an offline book opens nothing
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "book/existVersion" })
        assertNull(shadowOf(collection).peekNextStartedActivity())

        click(row(books, 1).findViewById(R.id.tv_delete))
        assertEquals("PUT", gateway.await("book/cancelCollectBook/2").method)
        AppRun.runUntil("the uncollected book gone") { books.adapter?.itemCount == 1 }

        click(row(books, 0).findViewById(R.id.rlHot))
        gateway.await("book/existVersion")
        val book = AppRun.next(collection)
        assertTrue(book is SourceLessonActivity)
        assertEquals(1, book.intent.getIntExtra("sourceId", 0))

        click(AppRun.fragments(collection).first { it is MainSourcesCollectFragment }.requireView().findViewById(R.id.rd2))
        val cases = list(collection, 2)
        AppRun.runUntil("the collected course cases") { cases.adapter?.itemCount == 2 }
        assertEquals(listOf("Nursing case", "Welding case"), rowTexts(cases, R.id.tvLessonName))
        click(row(cases, 0).findViewById(R.id.rlHot))
        assertEquals(21, shadowOf(collection).nextStartedActivity.getIntExtra("caseId", 0))
    }

    /** The list of the collected-resources page of [type] (1 books, 2 course cases, 3 job cases). */
    private fun list(collection: FragmentActivity, type: Int): RecyclerView {
        AppRun.runUntil("collected page $type") { page(collection, type) != null }
        return page(collection, type)!!.findViewById(R.id.rvWrongBook)
    }

    private fun page(collection: FragmentActivity, type: Int): View? =
        AppRun.fragments(collection).filterIsInstance<SourceCollectFragment>().firstOrNull { it.arguments?.getInt("type") == type }?.view
}
