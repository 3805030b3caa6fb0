package com.norroza.online.edu.view.activity.through_code

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.ScanQRCodeActivity
import com.norroza.online.edu.widget.CustomTitleBar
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
import unnamed.PrefsCache

/** A guard (teacher with a staff post of type 14) scans students' access codes from the top row's Scan. */
@RunWith(RobolectricTestRunner::class)
class ConfirmLeaveSchoolActivityTest {
    private lateinit var gateway: GatewayStandIn
    private val staff = """[{"id":5,"type":14,"universityId":1,"universityName":"North College","userId":8,"count":1}]"""

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        PrefsCache.getInstance().putString("Security", staff) // as the login's staff list leaves it
        gateway.answer("staff/8", staff)
        gateway.answer("school-back/school-back/81", """{"accessRecordDetailDTO":{"id":702,"sourceType":1,"sourceTypeId":81,"studentId":7,
            "studentName":"Student One","facultyName":"Science","majorName":"Physics","classesName":"Class A","universityId":1},
            "schoolBackAllDto":{"id":81,"name":"Winter break","instructorName":"Counsellor One","retentionPeriod":"-","becareful":"Lock the door",
            "startTime":"2027-01-20 08:00","endTime":"2027-02-20 18:00","destination":"Home","destinationAddress":"12 Lake Road",
            "emergency":"Mother","emergencyPhone":"13912345678","state":1,"verifyingState":0,"classId":3,"studentId":7}}""")
        gateway.answer("leave/detail/0/301", """{"leaveDTO":{"id":301,"createUser":7,"instructorId":21,"userName":"Student One","type":0,"universityId":1,
            "startTime":1797753600000,"endTime":1797840000000,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"",
            "emergencyContacts":"Mother","emergencyPhone":"13912345678","isDone":1,"universityName":"North College","facultyName":"Science",
            "majorName":"Physics","classesName":"Class A","leaveApprovalDTOList":[]},
            "accessRecordDTO":{"id":701,"sourceType":0,"sourceTypeId":301,"studentName":"Student One"}}""")
    }

    @After
    fun tearDown() = gateway.stop()

    /** The guard opens the scanner from home; [scan] hands what the camera decodes to the app's delegate. */
    private fun scanner(): ScanQRCodeActivity {
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvS3).performClick()
        return AppRun.next(home) as ScanQRCodeActivity
    }

    private fun scan(scanner: ScanQRCodeActivity, text: String) =
        (ScanQRCodeActivity::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(scanner) as QRCodeView.Delegate)
            .onScanQRCodeSuccess(text)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun title(screen: Activity) = screen.findViewById<CustomTitleBar>(R.id.cvTitle).title.toString()

    @Test
    fun guardConfirmsALeaveSchoolExit() {
        gateway.answer("access/scan/update-schoolBack", """{"accessId":602,"studentId":7,"universityId":1,"type":1,"typeId":81,
            "approvalOutTime":"2027-01-20 09:12","approvalOutName":"Teacher One"}""")
        val scanner = scanner()
        scan(scanner, "norroza://access?602&0&7&1&81&1&1797000000")
        val confirm = AppRun.next(scanner)
        assertTrue(confirm is ConfirmLeaveSchoolActivity)
        assertEquals(confirm.getString(R.string.请确认出门信息), confirm.findViewById<TextView>(R.id.tvTitle).text.toString())
        val shown = texts(confirm.findViewById(R.id.llCenter)).joinToString("\n")
        assertTrue(shown, shown.contains("Winter break") && shown.contains("Science-Physics-Class A") && shown.contains("12 Lake Road"))
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        val sent = JSONObject(gateway.await("access/scan/update-schoolBack").body)
        assertEquals("602", sent.getString("accessId"))
        assertEquals("0", sent.getString("scanType"))
        assertEquals("7", sent.getString("studentId"))
        assertEquals("1", sent.getString("universityId"))
        assertEquals("1", sent.getString("type"))
        val result = AppRun.next(confirm)
        assertTrue(result is ThroughCodeDetailsActivity)
        assertEquals(result.getString(R.string.核准结果), title(result))
        assertTrue(confirm.isFinishing)
        AppRun.runUntil("the leave-school details") { result.findViewById<LinearLayout>(R.id.llCenter).childCount == 1 }
        assertTrue(texts(result.findViewById(R.id.llCenter)).any { it.contains("Winter break") })
        assertTrue(result.findViewById<View>(R.id.btnConfirm).isShown)
    }

    @Test
    fun anotherSchoolsCodeIsRefusedThenALeavesExitIsConfirmed() {
        gateway.answer("access/scan/update", """{"accessId":601,"studentId":7,"universityId":1,"type":0,"typeId":301,
            "approvalOutTime":"2026-12-14 09:00","approvalOutName":"Teacher One"}""")
        val scanner = scanner()
        scan(scanner, "norroza://access?601&0&7&2&301&0&1797000000")
        AppRun.runUntil("the notice") { AppRun.window(R.id.tv_title) != null }
        assertEquals("无效的二维码", AppRun.window(R.id.tv_title)!!.findViewById<TextView>(R.id.tv_title).text.toString())
        AppRun.window(R.id.tvOk)!!.findViewById<View>(R.id.tvOk).performClick()
        assertFalse(gateway.requests.any { it.path.startsWith("leave/detail") || it.path.startsWith("access/scan") })
        // the student's own school's code: the leave is shown for confirming, then the exit is recorded
        scan(scanner, "norroza://access?601&0&7&1&301&0&1797000000")
        AppRun.runUntil("the leave to confirm") { AppRun.window(R.id.content) != null }
        val pop = AppRun.window(R.id.content)!!
        assertEquals("请确认出门信息", pop.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(texts(pop).any { it.contains("Fever") })
        pop.findViewById<View>(R.id.btnConfirm).performClick()
        val sent = JSONObject(gateway.await("access/scan/update").body)
        assertEquals("601", sent.getString("accessId"))
        assertEquals("0", sent.getString("type"))
        val result = AppRun.next(scanner)
        assertTrue(result is ThroughCodeDetailsActivity)
        assertEquals(result.getString(R.string.核准结果), title(result))
        AppRun.runUntil("the leave's details") { result.findViewById<LinearLayout>(R.id.llCenter).childCount == 1 }
        assertTrue(texts(result.findViewById(R.id.llCenter)).any { it.contains("Fever") })
    }
}
