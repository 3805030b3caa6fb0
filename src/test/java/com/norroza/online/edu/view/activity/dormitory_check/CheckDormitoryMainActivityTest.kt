package com.norroza.online.edu.view.activity.dormitory_check

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.dormitory_check.CommitCheckDormitoryFragment
import com.norroza.online.edu.view.fragment.dormitory_check.DormitoryManageFragment
import com.norroza.online.edu.view.fragment.dormitory_check.StatusListFragment
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.widget.ChoicePicDialog
import com.norroza.online.edu.widget.MessageDialog
import java.io.File
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dormitory checks: a dorm patroller (tile 61) submits a check and follows records; a dormitory manager (tile 64) handles them. */
@RunWith(RobolectricTestRunner::class)
class CheckDormitoryMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private val dormPatroller = AppRun.TEACHER.replace("\"patrolDormList\":[]", "\"patrolDormList\":[{\"id\":1,\"name\":\"North College\"}]")

    private fun openChecks(): CheckDormitoryMainActivity {
        gateway.answer("university/dormPatrolOfUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        AppRun.login(dormPatroller)
        return AppRun.tile(AppRun.home(), 61) as CheckDormitoryMainActivity
    }

    @Test
    fun dormPatrollerSubmitsACheck() {
        gateway.answer("campus/campusList", "[]")
        gateway.answer("dormitoryAllots/pageByCondition", "{\"total\":2,\"list\":[" +
            "{\"dormitoryId\":501,\"dormitoryName\":\"Building 1\",\"name\":\"Room 101\",\"dormitoryNumber\":\"B1-101\",\"dutyUserId\":60,\"username\":\"Warden Wang\"}," +
            "{\"dormitoryId\":502,\"dormitoryName\":\"Building 1\",\"name\":\"Room 102\",\"dormitoryNumber\":\"B1-102\",\"dutyUserId\":60,\"username\":\"Warden Wang\"}]}")
        gateway.answer("accessControlType/list-app", "[{\"id\":7,\"typeName\":\"Late return\",\"patrolNum\":3},{\"id\":8,\"typeName\":\"Lights on\",\"patrolNum\":0}]")
        gateway.answer("accessControlManagement", "null")
        gateway.answer("file/ossNew", "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"storageLocation\":\"oss-cn-hangzhou.aliyuncs.com\",\"bucketName\":\"campus-photos\",\"dir\":\"dorm/\"}")
        gateway.answer("accessControlManagement/pageForApp", "{\"total\":0,\"list\":[]}")
        val main = openChecks()
        val form = AppRun.fragments(main).first { it is CommitCheckDormitoryFragment }.requireView()
        AppRun.runUntil("the schools") { form.findViewById<TextView>(R.id.tvSchool).text.toString() == "North College" }

        form.findViewById<View>(R.id.rlType).performClick()
        assertEquals("请先选择宿舍", toast())
        assertFalse(form.findViewById<View>(R.id.btnCommit).isEnabled)

        form.findViewById<View>(R.id.rlDormitory).performClick()
        val place = AppRun.next(main) as PlaceChoiceActivity
        assertEquals(1, place.intent.getIntExtra("type", 0))
        val rooms = place.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two rooms") { rooms.adapter?.itemCount == 2 }
        assertTrue(gateway.await("dormitoryAllots/pageByCondition").query.contains("universityId=1"))
        row(rooms, 0).findViewById<View>(R.id.tv_add).performClick()
        assertTrue(place.isFinishing)
        shadowOf(main).receiveResult(place.intent, Activity.RESULT_OK, Intent().putExtras(shadowOf(place).resultIntent))
        AppRun.runUntil("the room") { form.findViewById<TextView>(R.id.tvDutyDormitory).text.toString() == "Warden Wang" }
        assertEquals("universityId=1&dormitoryId=501", gateway.await("accessControlType/list-app").query)

        // the types arrive after the request: until then the picker says there are none
        AppRun.runUntil("the patrol types") { form.findViewById<View>(R.id.rlType).performClick(); shadowOf(AppRun.app).latestPopupWindow != null }
        val types = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.llOneData)
        assertEquals("Lights on（0）", (types.getChildAt(1) as TextView).text.toString())
        // a type at its limit is refused and not kept: filling the fields leaves commit off
        types.getChildAt(1).performClick()
        assertEquals("当前类型已达到填报上限", toast())
        form.findViewById<EditText>(R.id.edvPerson).setText("Li Lei")
        form.findViewById<EditText>(R.id.edvReason).setText("Came back after 23:00")
        assertFalse(form.findViewById<View>(R.id.btnCommit).isEnabled)
        types.getChildAt(0).performClick()
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.rbLeft).performClick()
        row(form.findViewById(R.id.rvList), 0).performClick()
        AppRun.runMain(100)
        freshFileProvider()
        main.supportFragmentManager.fragments.filterIsInstance<ChoicePicDialog>().first().dialog!!.findViewById<View>(R.id.tv_camera).performClick()
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        File(DirManager.imgPath).listFiles()!!.maxByOrNull { it.lastModified() }!!.writeBytes(ByteArray(64) { it.toByte() })
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        AppRun.runUntil("the photo") { form.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        form.findViewById<EditText>(R.id.edvPerson).setText("Li Lei")
        form.findViewById<EditText>(R.id.edvReason).setText("Came back after 23:00")
        assertTrue(form.findViewById<View>(R.id.btnCommit).isEnabled)
        form.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("accessControlManagement").body)
        assertEquals(501, sent.getInt("dormitoryId"))
        assertEquals(7, sent.getInt("accessControlTypeId"))
        assertEquals(60, sent.getInt("dutyUserId"))
        assertEquals("Li Lei", sent.getString("studentName"))
        assertEquals(1, sent.getInt("universityId"))
        assertTrue(sent.getString("fileUrl"), sent.getString("fileUrl").contains(".jpg"))
        AppRun.runUntil("the success toast") { toast() == "提交成功" }
        assertEquals("", form.findViewById<TextView>(R.id.tvDormitory).text.toString())
    }

    @Test
    fun dormPatrollerConfirmsAHandledCheckIsSolved() {
        gateway.answer("accessControlManagement/pageForApp", "{\"total\":2,\"list\":[" +
            "{\"id\":601,\"dormitoryName\":\"Building 1\",\"dormitoryNumber\":101,\"studentName\":\"Li Lei\",\"accessControlTypeName\":\"Late return\",\"detail\":\"Came back after 23:00\",\"createTime\":1700000000000}," +
            "{\"id\":602,\"dormitoryName\":\"Building 1\",\"dormitoryNumber\":102,\"studentName\":\"Han Mei\",\"accessControlTypeName\":\"Lights on\",\"detail\":\"Lights on at 1:00\",\"createTime\":1700000000000}]}")
        gateway.answer("accessControlManagement/detail", "{\"id\":601,\"dormitoryName\":\"Building 1\",\"dormitoryNumber\":101,\"studentName\":\"Li Lei\"," +
            "\"accessControlTypeName\":\"Late return\",\"detail\":\"Came back after 23:00\",\"createTime\":1700000000000,\"progress\":1,\"feedbackStatus\":0," +
            "\"handlerName\":\"Warden Wang\",\"handlerTime\":1700003600000,\"handlerDetail\":\"Talked to him\",\"reason\":\"\"}")
        gateway.answer("accessControlManagement/feedback", "null")
        val main = openChecks()
        main.findViewById<View>(R.id.rbRight).performClick()
        assertEquals(main.getString(R.string.filter), main.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.text.toString())
        AppRun.runUntil("the unsolved checks") {
            gateway.requests.any { it.path == "accessControlManagement/pageForApp" && it.query.contains("progress=0&feedbackStatus=0") }
        }
        val list = AppRun.fragments(main).first { it is StatusListFragment }.requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two checks") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        val details = AppRun.next(main) as CheckDetailsActivity
        assertEquals("id=601", gateway.await("accessControlManagement/detail").query)
        val commit = details.findViewById<android.widget.Button>(R.id.commit)
        AppRun.runUntil("the details") { details.findViewById<android.widget.LinearLayout>(R.id.llContent).childCount > 0 }
        assertEquals(View.VISIBLE, commit.visibility)
        assertEquals(details.getString(R.string.反馈), commit.text.toString())
        commit.performClick()
        AppRun.runMain(100)
        val dialog = details.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().first()
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = JSONObject(gateway.await("accessControlManagement/feedback").body)
        assertEquals(601, sent.getInt("id"))
        assertEquals("1", sent.getString("feedbackStatus"))
        AppRun.runUntil("the feedback toast") { toast() == "反馈提交成功" }
    }

    @Test
    fun dormitoryManagerHandlesACheck() {
        gateway.answer("accessControlManagement/pageForAppAndDuty", "{\"total\":2,\"list\":[" +
            "{\"id\":611,\"dormitoryName\":\"Building 2\",\"dormitoryNumber\":201,\"studentName\":\"Li Lei\",\"accessControlTypeName\":\"Late return\",\"detail\":\"Came back after 23:00\",\"createTime\":1700000000000}," +
            "{\"id\":612,\"dormitoryName\":\"Building 2\",\"dormitoryNumber\":202,\"studentName\":\"Han Mei\",\"accessControlTypeName\":\"Lights on\",\"detail\":\"Lights on at 1:00\",\"createTime\":1700000000000}]}")
        gateway.answer("accessControlManagement/detail", "{\"id\":611,\"dormitoryName\":\"Building 2\",\"dormitoryNumber\":201,\"studentName\":\"Li Lei\"," +
            "\"accessControlTypeName\":\"Late return\",\"detail\":\"Came back after 23:00\",\"createTime\":1700000000000,\"progress\":0,\"feedbackStatus\":0,\"reason\":\"\"}")
        gateway.answer("accessControlManagement/handle", "null")
        AppRun.login(AppRun.INSTRUCTOR)
        val manage = AppRun.tile(AppRun.home(), 64) as DormitoryMangeMainActivity
        val page = gateway.await("accessControlManagement/pageForAppAndDuty").query
        assertTrue(page, page.contains("progress=0"))
        val list = AppRun.fragments(manage).first { it is DormitoryManageFragment && it.arguments?.getInt("progress") == 0 }
            .requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two checks") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        val details = AppRun.next(manage) as CheckDetailsActivity
        assertEquals("id=611", gateway.await("accessControlManagement/detail").query)
        val commit = details.findViewById<android.widget.Button>(R.id.commit)
        AppRun.runUntil("the details") { details.findViewById<android.widget.LinearLayout>(R.id.llContent).childCount > 0 }
        assertEquals(View.VISIBLE, commit.visibility)
        assertEquals(details.getString(R.string.处理), commit.text.toString())
        commit.performClick()
        val handle = AppRun.next(details) as FreeBackCheckActivity
        assertEquals(611L, handle.intent.getLongExtra("dataId", -1))
        handle.findViewById<View>(R.id.commit).performClick()
        assertEquals("请输入" + handle.getString(R.string.处理情况), toast())
        assertTrue(gateway.requests.none { it.path == "accessControlManagement/handle" })
        handle.findViewById<EditText>(R.id.edvContent).setText("Talked to the student")
        handle.findViewById<View>(R.id.commit).performClick()
        val sent = JSONObject(gateway.await("accessControlManagement/handle").body)
        assertEquals(611, sent.getInt("id"))
        assertEquals("Talked to the student", sent.getString("handlerDetail"))
        AppRun.runUntil("the handled toast") { toast() == "处理结果提交成功" }
    }

    /** FileProvider keeps the roots it first read in a static cache; this test's files live under a new temporary folder. */
    private fun freshFileProvider() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
