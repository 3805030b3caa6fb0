package com.norroza.online.edu.view.activity.sign

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.AttendanceSignActivity
import com.norroza.online.edu.view.fragment.sign.StuReSignedChildListFragment
import com.norroza.online.edu.view.fragment.sign.StuSignListFragment
import com.norroza.online.edu.view.fragment.sign.StuSignedChildListFragment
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

/** Student sign-in (tile 15 → attendance hub → Sign): the open signs and one-tap sign. */
@RunWith(RobolectricTestRunner::class)
class StuSignMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        gateway.answer("t/paper/server-time", "1765700000000")
        gateway.answer("sign-user/allow-sign-list", """[
            {"signBatchId":31,"signId":41,"signMode":3,"needPhoto":0,"signType":1,"signStatus":3,"teacherName":"Mr Li",
             "courseName":"Algebra","room":"Room 101","createTime":"1765690000000","classIds":"3"},
            {"signBatchId":32,"signId":42,"signMode":3,"needPhoto":0,"signType":4,"signStatus":1,"teacherName":"Ms Wu",
             "createTime":"1765680000000","classIds":"3"}]""")
    }

    @After
    fun tearDown() = gateway.stop()

    /** Tile 15, then Sign: the student's sign screen with its open signs listed. */
    /** Two photo signs open to the student, and the upload settings. */
    private fun servePhotoSigns() {
        gateway.answer("sign-user/allow-sign-list", """[
            {"signBatchId":39,"signId":49,"signMode":3,"needPhoto":1,"signType":1,"signStatus":3,"teacherName":"Mr Li","createTime":"1765690000000","classIds":"3"},
            {"signBatchId":40,"signId":50,"signMode":3,"needPhoto":1,"signType":1,"signStatus":1,"teacherName":"Ms Wu","createTime":"1765680000000","classIds":"3"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"sign","dir":"img/"}""")
    }

    /** Opens the first row's photo sign, takes the photo and gives the phone's GPS a fix (Robolectric keeps one LocationManager per context). */
    private fun photoTaken(main: FragmentActivity, list: RecyclerView): android.app.Activity {
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val camera = AppRun.next(main)
        assertTrue(camera is StuCameraSignActivity)
        AppRun.runUntil("the shutter") { camera.findViewById<View>(R.id.ivTake).visibility == View.VISIBLE }
        camera.findViewById<View>(R.id.ivTake).performClick()
        AppRun.runUntil("the confirm button") { camera.findViewById<View>(R.id.tvConfirm).visibility == View.VISIBLE }
        val gps = shadowOf(camera.getSystemService(android.location.LocationManager::class.java))
        gps.setLocationEnabled(true)
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        gps.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER,
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 30.27; longitude = 120.15; time = System.currentTimeMillis() })
        return camera
    }

    private fun openSigns(): Pair<FragmentActivity, RecyclerView> {
        val hub = AppRun.tile(AppRun.home(), 15)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem1).performClick()
        val main = AppRun.next(hub) as FragmentActivity
        assertTrue(main is StuSignMainActivity)
        gateway.await("sign-user/allow-sign-list")
        val list = AppRun.fragments(main).first { it is StuSignListFragment }.requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the sign rows") { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return main to list
    }

    @Test
    fun studentSignsWithOneTap() {
        gateway.answer("sign-user/sign", """{"signErrorType":"0","className":"Class A","studentName":"Student One",
            "facultyName":"Science","courseName":"Algebra","time":1765690100000}""")
        val (main, list) = openSigns()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Mr Li", row.findViewById<TextView>(R.id.tvSignTeacher).text.toString().substringAfter("："))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btnDoIt).visibility)
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btnDoIt).visibility)
        assertEquals("兴", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvSignType1).text.toString())
        gpsAt(30.27, 120.15)
        row.findViewById<View>(R.id.btnDoIt).performClick()
        val sign = AppRun.next(main)
        assertTrue(sign is StuOneSignActivity)
        sign.findViewById<View>(R.id.tvSign).performClick()
        val body = JSONObject(gateway.await("sign-user/sign").body)
        assertEquals(31, body.getInt("signBatchId"))
        assertEquals(3, body.getInt("signMode"))
        val result = AppRun.next(sign)
        assertTrue(result is StuSignResultActivity)
        assertEquals("Class A", result.findViewById<TextView>(R.id.tvClass).text.toString())
        assertEquals("Student One", result.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(30.27, body.getDouble("latitude"), 0.01)
        assertEquals(120.15, body.getDouble("longitude"), 0.01)
        // A second sign-in in the same session takes the phone's next fix, not 0/0.
        gpsAt(31.23, 121.47)
        row.findViewById<View>(R.id.btnDoIt).performClick()
        val again = AppRun.next(main)
        assertTrue(again is StuOneSignActivity)
        again.findViewById<View>(R.id.tvSign).performClick()
        AppRun.runUntil("the second sign") { gateway.requests.count { it.path == "sign-user/sign" } == 2 }
        val second = JSONObject(gateway.requests.last { it.path == "sign-user/sign" }.body)
        assertEquals(31.23, second.getDouble("latitude"), 0.01)
        assertEquals(121.47, second.getDouble("longitude"), 0.01)
    }

    /** The phone's GPS holds [lat]/[lng] as its last fix when the next sign screen opens. */
    private fun gpsAt(lat: Double, lng: Double) {
        AppRun.app.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(screen: android.app.Activity, state: android.os.Bundle?) {
                if (screen !is StuOneSignActivity) return
                AppRun.app.unregisterActivityLifecycleCallbacks(this)
                val gps = shadowOf(screen.getSystemService(android.location.LocationManager::class.java))
                gps.setLocationEnabled(true)
                gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
                gps.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER,
                    android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
            }
            override fun onActivityCreated(screen: android.app.Activity, state: android.os.Bundle?) {}
            override fun onActivityStarted(screen: android.app.Activity) {}
            override fun onActivityResumed(screen: android.app.Activity) {}
            override fun onActivityPaused(screen: android.app.Activity) {}
            override fun onActivityStopped(screen: android.app.Activity) {}
            override fun onActivitySaveInstanceState(screen: android.app.Activity, state: android.os.Bundle) {}
            override fun onActivityDestroyed(screen: android.app.Activity) {}
        })
    }

    /** A refused sign (the server answers 500) shows the server's message and opens no result. */
    @Test
    fun refusedSignShowsServerMessage() {
        gateway.answer("sign-user/sign", "null", code = 500, msg = "Sign has ended")
        val (main, list) = openSigns()
        gpsAt(30.27, 120.15)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val sign = AppRun.next(main)
        sign.findViewById<View>(R.id.tvSign).performClick()
        gateway.await("sign-user/sign")
        AppRun.runUntil("the toast") { AppRun.toast() == "Sign has ended" }
        AppRun.runMain(200)
        assertEquals(null, shadowOf(sign).peekNextStartedActivity())
    }

    /** A tap before the phone has a fix shows the location notice instead of sending 0/0. */
    @Test
    fun signWithoutAFixShowsTheLocationNotice() {
        val (main, list) = openSigns()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val sign = AppRun.next(main) as FragmentActivity
        sign.findViewById<View>(R.id.tvSign).performClick()
        AppRun.runUntil("the location notice") { sign.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.SignMessageDialog } }
        assertTrue(gateway.requests.none { it.path == "sign-user/sign" })
    }

    /** Draws the teacher's pattern over the top-left to bottom-right diagonal (nodes 1, 5, 9). */
    @Test
    fun studentSignsWithGesture() {
        gateway.answer("sign-user/allow-sign-list", """[
            {"signBatchId":35,"signId":45,"signMode":2,"signType":2,"signStatus":3,"teacherName":"Mr Li","createTime":"1765690000000","classIds":"3"},
            {"signBatchId":36,"signId":46,"signMode":2,"signType":2,"signStatus":1,"teacherName":"Ms Wu","createTime":"1765680000000","classIds":"3"}]""")
        gateway.answer("sign-user/sign", """{"signErrorType":"0","className":"Class A","studentName":"Student One","facultyName":"Science","time":1765690100000}""")
        val (main, list) = openSigns()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val sign = AppRun.next(main)
        assertTrue(sign is StuGestureSignActivity)
        val pad = sign.findViewById<View>(R.id.cvGes)
        AppRun.runUntil("the pattern pad laid out") { pad.width > 0 }
        val unit = pad.width / 6f
        listOf(MotionEvent.ACTION_DOWN to 1, MotionEvent.ACTION_MOVE to 3, MotionEvent.ACTION_MOVE to 5, MotionEvent.ACTION_UP to 5)
            .forEach { (action, at) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, unit * at, unit * at, 0)) }
        val body = JSONObject(gateway.await("sign-user/sign").body)
        assertEquals("159", body.getString("signCode"))
        assertEquals(2, body.getInt("signMode"))
        assertEquals(35, body.getInt("signBatchId"))
        assertTrue(AppRun.next(sign) is StuSignResultActivity)
    }

    /** Records tab, all signs: rows from sign-user/sign-record; an absent record shows its make-up count, then the make-up form. */
    @Test
    fun studentReviewsRecordAndAppliesForMakeUp() {
        gateway.answer("sign-user/sign-record", """{"hasNextPage":false,"list":[
            {"id":51,"universityId":1,"signType":1,"signStatus":3,"signStatusStr":"Absent","studentStatusInformation":1,"errorType":"0",
             "courseName":"Algebra","className":"Class A","teacherName":"Mr Li","room":"Room 101","createTime":1765690000000},
            {"id":52,"universityId":1,"signType":4,"signStatus":1,"signStatusStr":"Signed","studentStatusInformation":1,"errorType":"0",
             "courseName":"Chess","room":"Room 9","className":"Class A","teacherName":"Ms Wu","createTime":1765680000000}]}""")
        gateway.answer("feature-sign-count/get-count-status", """{"status":1,"count":2}""")
        val (main, _) = openSigns()
        main.findViewById<View>(R.id.rbSignRecord).performClick()
        val r = gateway.requests.last { it.path == "sign-user/sign-record" }
        assertTrue(r.query, r.query.startsWith("pageNum=1&") && r.query.endsWith("signType="))
        val child = AppRun.fragments(main).first { it is StuSignedChildListFragment && it.view != null }
        val list = child.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the record rows") { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Absent", row.findViewById<TextView>(R.id.tvSignInState).text.toString())
        assertEquals("兴", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvType1).text.toString())
        row.performClick()
        val detail = AppRun.next(main)
        assertTrue(detail is StuSignResultActivity)
        gateway.await("feature-sign-count/get-count-status")
        val resign = detail.findViewById<TextView>(R.id.btnResign)
        AppRun.runUntil("the make-up button") { resign.visibility == View.VISIBLE }
        assertTrue(resign.isEnabled)
        assertEquals("Absent", detail.findViewById<TextView>(R.id.tvDesc).text.toString())
        resign.performClick()
        val apply = AppRun.next(detail)
        assertTrue(apply is StuApplyReSignActivity)
        applyFor(apply)
    }

    /** Make-up form: no reason is refused with the form's message; type and reason are sent with the record's id. */
    private fun applyFor(apply: android.app.Activity) {
        gateway.answer("retroactive/apply", "null")
        apply.findViewById<View>(R.id.rlType).performClick()
        AppRun.runUntil("the type popup") { AppRun.window(R.id.ll1) != null }
        AppRun.window(R.id.ll1)!!.findViewById<View>(R.id.ll1).performClick()
        assertEquals(apply.getString(R.string.已签), apply.findViewById<TextView>(R.id.tvType).text.toString())
        apply.findViewById<View>(R.id.btnResign).performClick()
        assertEquals(apply.getString(R.string.请输入缺勤原因), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "retroactive/apply" })
        apply.findViewById<android.widget.EditText>(R.id.edvReason).setText("Phone was flat")
        apply.findViewById<View>(R.id.btnResign).performClick()
        val body = JSONObject(gateway.await("retroactive/apply").body)
        assertEquals("Phone was flat", body.getString("description"))
        assertEquals(51, body.getInt("signUserId"))
        assertTrue(AppRun.next(apply) is StuReSignSuccessActivity)
    }

    /** Make-up tab: the pending applications from retroactive/student; one opens read-only. */
    @Test
    fun studentFollowsMakeUpApplications() {
        gateway.answer("retroactive/student", """{"hasNextPage":false,"list":[
            {"id":61,"username":"Student One","teacherName":"Mr Li","signName":"1765690000000","signClass":"Class A","signContent":"Class sign-in",
             "description":"Phone was flat","photoUrl":"","checkStatus":1,"retroactiveStatus":1,"createTime":1765691000000,"room":"Room 101"},
            {"id":62,"username":"Student One","teacherName":"Ms Wu","signName":"1765680000000","signClass":"Class A","signContent":"Class sign-in",
             "description":"Ill","photoUrl":"","checkStatus":1,"retroactiveStatus":5,"createTime":1765681000000,"room":"Room 102"}]}""")
        val (main, _) = openSigns()
        main.findViewById<View>(R.id.rbResignRecord).performClick()
        assertEquals("1", JSONObject(gateway.await("retroactive/student").body).getString("checkStatus"))
        val child = AppRun.fragments(main).first { it is StuReSignedChildListFragment && it.view != null }
        val list = child.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the application rows") { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Ms Wu", row.findViewById<TextView>(R.id.tvSignTeacher).text.toString().substringAfter("："))
        row.performClick()
        val view = AppRun.next(main)
        assertTrue(view is TApproveReSignActivity)
        assertEquals("Student One", view.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals("Ms Wu", view.findViewById<TextView>(R.id.tvTeacher).text.toString())
    }

    /** Scan sign: the teacher's code for Class A, read by the camera, signs offline-capable; an expired code is refused unsent. */
    @Test
    fun studentSignsByScanningTheTeachersCode() {
        gateway.answer("sign-user/allow-sign-list", """[
            {"signBatchId":37,"signId":47,"signMode":1,"signType":1,"signStatus":3,"teacherName":"Mr Li","createTime":"1765690000000","classIds":"3"},
            {"signBatchId":38,"signId":48,"signMode":1,"signType":1,"signStatus":1,"teacherName":"Ms Wu","createTime":"1765680000000","classIds":"3"}]""")
        gateway.answer("sign-user/sign/offline", """{"signErrorType":"0","className":"Class A","studentName":"Student One","facultyName":"Science","time":1765699995000}""")
        val (main, list) = openSigns()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val scanner = AppRun.next(main)
        assertTrue(scanner is com.norroza.online.edu.view.activity.ScanQRCodeActivity)
        val camera = scanner.javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(scanner) as cn.bingoogolapple.qrcode.core.QRCodeView.Delegate
        val code = { made: Long -> "norroza://sign?" + """{"a":1,"b":"0","c":"3","d":37,"e":60,"f":$made}""" }
        camera.onScanQRCodeSuccess(code(1765690000000))
        assertEquals(scanner.getString(R.string.签到码已失效), AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "sign-user/sign/offline" })
        camera.onScanQRCodeSuccess(code(1765699990000))
        val body = JSONObject(gateway.await("sign-user/sign/offline").body)
        assertEquals(37, body.getInt("signBatchId"))
        assertEquals(1, body.getInt("signMode"))
        val result = AppRun.next(scanner)
        assertTrue(result is StuSignResultActivity)
        assertEquals("Class A", result.findViewById<TextView>(R.id.tvClass).text.toString())
    }
    /** Photo sign: before a location is known the code's own message shows and nothing is sent; then the photo is uploaded and signed with. */
    @Test
    fun studentSignsWithAPhoto() {
        servePhotoSigns()
        gateway.answer("sign-user/sign", """{"signErrorType":"0","className":"Class A","studentName":"Student One","facultyName":"Science","time":1765690100000}""")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (main, list) = openSigns()
        val camera = photoTaken(main, list)
        // Robolectric's camera hands over an empty picture: the photo a phone's camera would have saved for the upload
        java.io.File(com.norroza.online.edu.utils.DirManager.imgPath, "7_39.jpg").outputStream().use {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, it)
        }
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("无法获取位置信息，请保持定位开启", AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "sign-user/sign" })
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        val body = JSONObject(gateway.await("sign-user/sign").body)
        assertEquals(39, body.getInt("signBatchId"))
        assertTrue(body.getDouble("latitude") > 30)
        assertTrue(body.getString("photoUrl"), body.getString("photoUrl").startsWith("https"))
        assertTrue(AppRun.next(camera) is StuSignResultActivity)
    }

    /** A photo that fails to upload (Robolectric's camera saves none) is not signed with: the upload's failure shows, nothing is sent. */
    @Test
    fun photoThatFailsToUploadIsNotSignedWith() {
        servePhotoSigns()
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (main, list) = openSigns()
        val camera = photoTaken(main, list)
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        AppRun.runUntil("the upload's failure") { AppRun.toast()?.startsWith(camera.getString(R.string.上传失败)) == true }
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "sign-user/sign" })
    }
}
