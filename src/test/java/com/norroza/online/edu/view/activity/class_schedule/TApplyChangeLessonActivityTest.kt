package com.norroza.online.edu.view.activity.class_schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J10.3: a teacher picks a lesson and a target slot, gives a reason and applies for a lesson change. */
@RunWith(RobolectricTestRunner::class)
class TApplyChangeLessonActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun open(): Activity {
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("adjust-course/term-current", "{\"id\":5}")
        AppRun.login(AppRun.TEACHER)
        val apply = AppRun.tile(AppRun.home(), 43)
        assertTrue(apply is TApplyChangeLessonActivity)
        assertEquals("universityId=1", gateway.await("adjust-course/term-current").query)
        val term = TApplyChangeLessonActivity::class.java.getDeclaredField("term").apply { isAccessible = true }
        AppRun.runUntil("the term") { term.get(apply) != null }
        return apply
    }

    /** Picks a slot as TChoiceLessonActivity hands it back. */
    private fun choose(apply: Activity, id: Int, week: Int, cell: String) {
        val choice = shadowOf(apply).nextStartedActivity
        assertEquals(TChoiceLessonActivity::class.java.name, choice.component!!.className)
        shadowOf(apply).receiveResult(choice, Activity.RESULT_OK, Intent().putExtra("obj", cell).putExtra("weekNum", week))
        AppRun.runMain(0)
    }

    @Test
    fun teacherAppliesToMoveALessonToAFreeSlot() {
        val apply = open()
        assertEquals("North College", apply.findViewById<TextView>(R.id.tvSelect).text.toString())

        apply.findViewById<View>(R.id.ivAdd1).performClick()
        assertEquals(1, shadowOf(apply).peekNextStartedActivity().extras!!.getInt("type"))
        assertEquals(5, shadowOf(apply).peekNextStartedActivity().extras!!.getInt("termId"))
        choose(apply, 1, 3, "{\"dayWeek\":2,\"period\":1,\"times\":1,\"wrPeriodId\":11,\"wrPeriodName\":\"1st\"," +
            "\"courseTableDTO\":{\"changeTime\":0,\"id\":77,\"courseOfflineName\":\"Maths\",\"className\":\"Class A\",\"startTime\":\"2020-01-07 08:00\"}}")
        assertTrue(apply.findViewById<TextView>(R.id.ivAdd1).text.toString().contains("Maths"))
        apply.findViewById<View>(R.id.ivAdd2).performClick()
        assertEquals(3, shadowOf(apply).peekNextStartedActivity().extras!!.getInt("weekNum"))
        assertTrue(shadowOf(apply).peekNextStartedActivity().extras!!.getString("lesson1")!!.contains("\"id\":77"))
        choose(apply, 2, 4, "{\"dayWeek\":4,\"period\":3,\"times\":5,\"wrPeriodId\":12,\"wrPeriodName\":\"5th\"}")
        assertTrue(apply.findViewById<TextView>(R.id.ivAdd2).text.toString().contains(apply.getString(R.string.无课)))
        apply.findViewById<EditText>(R.id.edvReason).setText("Sports day")
        assertTrue(apply.findViewById<View>(R.id.btnConfirm).isEnabled)

        gateway.answer("adjust-course/teacher", "null")
        apply.findViewById<View>(R.id.btnConfirm).performClick()
        AppRun.runUntil("the confirmation") { (apply as FragmentActivity).supportFragmentManager.fragments.any { it is MessageDialog } }
        val dialog = (apply as FragmentActivity).supportFragmentManager.fragments.first { it is MessageDialog } as MessageDialog
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("adjust-course/teacher")
        assertEquals("POST", sent.method)
        val body = JSONObject(sent.body)
        assertEquals(77, body.getInt("sourceClassTimetableId"))
        assertEquals(3, body.getInt("sourceWeek"))
        assertEquals(4, body.getInt("targetWeek"))
        assertEquals(12, body.getInt("targetWRPeriodId"))
        assertEquals("Sports day", body.getString("reason"))
        AppRun.runUntil("the records") { shadowOf(apply).peekNextStartedActivity() != null }
        assertEquals(TChangeLessonRecordActivity::class.java.name, shadowOf(apply).nextStartedActivity.component!!.className)
        assertEquals(apply.getString(R.string.提交成功), AppRun.toast())
    }

    @Test
    fun targetSlotBeforeAnyLessonIsRefusedAndNothingIsSent() {
        val apply = open()
        apply.findViewById<View>(R.id.ivAdd2).performClick()
        AppRun.runMain(100)
        assertEquals(apply.getString(R.string.请选择调课课程), AppRun.toast())
        assertEquals(null, shadowOf(apply).nextStartedActivity)
        assertTrue(gateway.requests.none { it.path == "adjust-course/teacher" })
    }
}
