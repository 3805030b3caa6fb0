package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Study notes: My notes from the home tile, a note's detail, editing it, deleting notes. */
@RunWith(RobolectricTestRunner::class)
class MyNoteActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    /** Opens My notes and waits for [rows] note rows; the notes list view. */
    private fun openNotes(rows: Int): Pair<Activity, RecyclerView> {
        val notes = AppRun.tile(AppRun.home(), 26)
        val list = notes.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the notes") { list.adapter?.itemCount == rows }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return notes to list
    }

    private fun row(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun studentOpensANoteEditsItAndDeletesAChosenOne() {
        gateway.answer("user/pageStudyNote", NOTES)
        gateway.answer("user/saveStudyNote", "true")
        gateway.answer("user/batchDeleteNote", "true")
        val (notes, list) = openNotes(2)
        assertEquals("pageSize=10&pageNum=1", gateway.await("user/pageStudyNote").query)
        assertEquals("Straight lines", row(list, 0).findViewById<TextView>(R.id.tvLessonName).text.toString())

        row(list, 1).findViewById<Button>(R.id.btnReplay).performClick()
        val detail = AppRun.next(notes)
        assertEquals("Circles are round", detail.findViewById<TextView>(R.id.etInput).text.toString())
        detail.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val edit = AppRun.next(detail)
        edit.findViewById<EditText>(R.id.etInput).setText("Circles have one centre")
        edit.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val saved = JSONObject(gateway.await("user/saveStudyNote").body)
        assertEquals(listOf(42, "Circles have one centre", 31, 78, 5), listOf(saved["id"], saved["notes"], saved["courseId"], saved["videoId"], saved["subjectId"]))
        AppRun.runUntil("the edit page closed") { edit.isFinishing }

        // delete with nothing chosen sends nothing; then choose the first note and delete it
        val title = notes.findViewById<TextView>(R.id.titlebar_txt_right)
        title.performClick()
        title.performClick() // the first tap reads "Choose", which the page doesn't take for its "Select" label
        notes.findViewById<Button>(R.id.btnDelete).performClick()
        AppRun.runMain(200)
        assertEquals(0, gateway.requests.count { it.path == "user/batchDeleteNote" })
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        row(list, 0).findViewById<CheckBox>(R.id.ckItem).performClick()
        assertEquals("1/2", notes.findViewById<TextView>(R.id.tvNum).text.toString())
        notes.findViewById<Button>(R.id.btnDelete).performClick()
        AppRun.runMain(100)
        val dialog = AppRun.fragments(notes as FragmentActivity).filterIsInstance<DialogFragment>().single()
        dialog.requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("ids=41", gateway.await("user/batchDeleteNote").query)
        AppRun.runUntil("the row removed") { list.adapter?.itemCount == 1 }
    }

    @Test
    fun notesRequestFailingShowsTheServerMessage() {
        gateway.answer("user/pageStudyNote", "null", code = 500, msg = "Notes are offline")
        val notes = AppRun.tile(AppRun.home(), 26)
        gateway.await("user/pageStudyNote")
        AppRun.runUntil("the failure toast") { ShadowToast.getLatestToast() != null && toast() == "Notes are offline" }
        assertEquals(0, notes.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount ?: 0)
    }

    companion object {
        const val NOTES = "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":41,\"courseId\":31,\"subjectId\":4,\"videoId\":77,\"subjectName\":\"Straight lines\",\"teacherName\":\"Ms Lee\",\"notes\":\"Lines have no width\",\"notePoint\":\"00:01:10\",\"createTime\":\"2026-12-01\"}," +
            "{\"id\":42,\"courseId\":31,\"subjectId\":5,\"videoId\":78,\"subjectName\":\"Curves\",\"teacherName\":\"Ms Lee\",\"notes\":\"Circles are round\",\"notePoint\":\"00:02:20\",\"createTime\":\"2026-12-02\"}]}"
    }
}
