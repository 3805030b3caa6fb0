package com.norroza.online.edu.view.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.AutoFlowLayout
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

/** Course search: the home search box opens SearchActivity with hot and recent keywords; a keyword opens the course list. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** A student opens the search from home. */
    private fun openSearch(): android.app.Activity {
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tv_search).performClick()
        return AppRun.next(home)
    }

    @Test
    fun keywordsShowAndTypedOrPickedKeywordOpensTheCourseList() {
        gateway.answer("course/search/hot-search", "{\"list\":[{\"keyword\":\"Algebra\"},{\"keyword\":\"Physics\"}]}")
        gateway.answer("course/search/recent-search", "{\"list\":[{\"keyword\":\"Chemistry\"},{\"keyword\":\"History\"}]}")
        val search = openSearch()
        val hot = search.findViewById<AutoFlowLayout>(R.id.afSearch)
        val recent = search.findViewById<AutoFlowLayout>(R.id.afHistory)
        AppRun.runUntil("the keywords") { hot.childCount == 2 && recent.childCount == 2 }
        assertEquals("Physics", (hot.getChildAt(1) as TextView).text.toString())

        recent.getChildAt(0).performClick()
        val list = AppRun.next(search)
        assertEquals("Chemistry", list.intent.getStringExtra("name"))

        val box = search.findViewById<EditText>(R.id.edtSearch)
        box.setText("   ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(shadowOf(search).peekNextStartedActivity())
        box.setText(" Geometry ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Geometry", shadowOf(search).nextStartedActivity.getStringExtra("name"))
    }

    @Test
    fun courseListSearchesAgainForTheKeywordTypedInIt() {
        gateway.answer("course/search/hot-search", "{\"list\":[{\"keyword\":\"Algebra\"}]}")
        gateway.answer("course/search/recent-search", "{\"list\":[]}")
        gateway.answer("course/searchCourse", "{\"hasNextPage\":false,\"list\":[]}")
        val search = openSearch()
        val hot = search.findViewById<AutoFlowLayout>(R.id.afSearch)
        AppRun.runUntil("the keywords") { hot.childCount == 1 }
        hot.getChildAt(0).performClick()
        val list = AppRun.next(search)
        assertTrue(gateway.await("course/searchCourse").query.startsWith("name=Algebra&"))

        val box = list.findViewById<EditText>(R.id.edtSearch)
        box.setText("Geometry")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRun.runUntil("the second search") { gateway.requests.count { it.path == "course/searchCourse" } == 2 }
        val again = gateway.requests.last { it.path == "course/searchCourse" }.query
        assertTrue(again, again.startsWith("name=Geometry&") && again.contains("pageNum=1&"))
    }
}
