package com.norroza.online.edu.view.activity.online_ques_bank

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.CustomTitleBar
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
import java.io.File

/** Teacher browses the question bank and reports an error in a question: tile 72 → QuesBankListActivity. */
@RunWith(RobolectricTestRunner::class)
class QuesBankListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun tearDown() = gateway.stop()

    private fun bank(id: Int, name: String, count: Int) = "{\"id\":$id,\"questionBankName\":\"$name\",\"questionNum\":$count,\"courseName\":\"Maths\"," +
        "\"universityId\":1,\"educationalLevelArr\":[1],\"courseCode\":\"M1\",\"createUserName\":\"T\",\"educationalLevel\":\"1\",\"semester\":\"1\",\"subjectName\":\"Maths\"}"
    private val banks = "{\"total\":2,\"list\":[${bank(11, "Algebra bank", 2)},${bank(12, "Geometry bank", 5)}]}"
    private fun file(id: Int, name: String, suffix: String) = "{\"id\":$id,\"dataType\":1,\"fileName\":\"$name.$suffix\",\"fileSuffix\":\".$suffix\"," +
        "\"fileUrl\":\"https://files.example/$name.$suffix\",\"fileLength\":100,\"fileMd5\":\"m$id\",\"fileType\":1,\"questionId\":201,\"source\":1,\"videoId\":\"\"}"
    private fun question(id: Int, text: String, files: String = "") = "{\"id\":$id,\"questionText\":\"$text\",\"questionType\":1,\"stem\":\"\",\"analysis\":\"Add them\",\"correctAnswer\":\"[{\\\"key\\\":\\\"A\\\",\\\"value\\\":\\\"Two\\\"}]\"," +
        "\"difficulty\":1,\"questionBankId\":11,\"universityId\":1,\"fileInfoList\":[$files],\"knowledgePointList\":[]," +
        "\"options\":\"[{\\\"key\\\":\\\"A\\\",\\\"value\\\":\\\"Two\\\"},{\\\"key\\\":\\\"B\\\",\\\"value\\\":\\\"Three\\\"}]\"}"
    private val questions = "{\"total\":2,\"list\":[${question(201, "1+1=?", file(1, "apples", "jpg") + "," + file(2, "worksheet", "pdf"))},${question(202, "2+1=?")}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        gateway.answer("questionBank/getQuestionBankListByTeacher", banks)
        gateway.answer("questionBank/getQuestionsByQuestionBankId", questions)
    }

    private fun rows(activity: Activity): RecyclerView {
        val rows = activity.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two rows") { rows.adapter?.itemCount == 2 && laidOut(rows).findViewHolderForAdapterPosition(1) != null }
        return rows
    }

    /** Lays [rows] out on a tall page, as a user scrolling it would see every row. */
    private fun laidOut(rows: RecyclerView) = rows.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /** The first bank's questions, opened from tile 72. */
    private fun openBank(): QuesDetailsActivity {
        val list = AppRun.tile(AppRun.home(), 72) as QuesBankListActivity
        val banks = rows(list)
        assertEquals("Geometry bank", banks.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString())
        banks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppRun.next(list) as QuesDetailsActivity
    }

    @Test
    fun teacherShowsAllBanksAndOpensOneWithItsQuestions() {
        val list = AppRun.tile(AppRun.home(), 72) as QuesBankListActivity
        rows(list)
        assertEquals("displayAll=0&pageNum=1&pageSize=20", gateway.await("questionBank/getQuestionBankListByTeacher").query)
        gateway.requests.clear()
        list.findViewById<CheckBox>(R.id.ckOpen).performClick()       // show all
        assertEquals("displayAll=1&pageNum=1&pageSize=20", gateway.await("questionBank/getQuestionBankListByTeacher").query)

        val banks = rows(list)
        banks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as QuesDetailsActivity
        val questions = rows(details)
        assertEquals("Algebra bank", details.findViewById<CustomTitleBar>(R.id.cvTitle).title)
        assertEquals("questionBankId=11&pageNum=1&pageSize=20", gateway.await("questionBank/getQuestionsByQuestionBankId").query)
        val second = questions.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cvQues) as android.view.ViewGroup
        assertTrue(texts(second).toString(), texts(second).any { it.contains("2.") && it.contains("2+1=?") })
    }

    @Test
    fun teacherOpensAQuestionsPictureAndDocument() {
        val details = openBank()
        val questions = rows(details)
        val files = questions.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.ViewGroup>(R.id.cvQues).findViewById<android.view.ViewGroup>(3)
        val tabs = files.findViewById<android.view.ViewGroup>(1)
        assertEquals(2, tabs.childCount)                                 // pictures, documents
        tabs.getChildAt(0).performClick()
        rows(details).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img).performClick()
        val photo = shadowOf(details).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
        assertEquals("https://files.example/apples.jpg", photo.getStringExtra("url"))

        tabs.getChildAt(1).performClick()
        val list = files.getChildAt(1) as RecyclerView
        rows(details)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val web = shadowOf(details).nextStartedActivity
        assertEquals("worksheet.pdf", web.getStringExtra("name"))
        assertTrue(web.getStringExtra("url")!!.contains("https://files.example/worksheet.pdf"))
    }

    @Test
    fun clozeQuestionWithoutAnswersShowsItsBlanksWithNoChoiceChecked() {
        val choices = org.json.JSONArray().put(JSONObject().put("key", "A").put("value", "went")).put(JSONObject().put("key", "B").put("value", "goes")).toString()
        val blanks = org.json.JSONArray().put(JSONObject().put("key", "1").put("value", choices)).put(JSONObject().put("key", "2").put("value", choices)).toString()
        val cloze = JSONObject(question(203, "He ___ home and ___ to bed.")).put("questionType", 8).put("options", blanks).put("correctAnswer", "[]")
        gateway.answer("questionBank/getQuestionsByQuestionBankId", "{\"total\":2,\"list\":[$cloze,${question(202, "2+1=?")}]}")
        val first = rows(openBank()).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.ViewGroup>(R.id.cvQues)
        assertTrue(texts(first).toString(), texts(first).containsAll(listOf("\u2460", "\u2461", "A", "B")))
        val boxes = boxes(first)
        assertEquals(4, boxes.size)
        assertTrue(boxes.none { it.isChecked })
    }

    private fun boxes(v: View): List<CheckBox> = when (v) {
        is CheckBox -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { boxes(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openCorrection(): ErrorCorrectionActivity {
        val details = openBank()
        val questions = rows(details)
        val question = questions.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.ViewGroup>(R.id.cvQues)
        question.findViewById<View>(1).performClick()                  // "report an error"
        val report = AppRun.next(details) as ErrorCorrectionActivity
        assertEquals(202L, report.intent.getLongExtra("quesId", 0))
        return report
    }

    private fun submit(report: ErrorCorrectionActivity) {
        report.findViewById<View>(R.id.btnSubmit).performClick()
        AppRun.runUntil("the confirm prompt") { report.supportFragmentManager.fragments.lastOrNull() is MessageDialog }
        val dialog = report.supportFragmentManager.fragments.last() as MessageDialog
        AppRun.runMain(50)
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun teacherReportsAnErrorWithAPhoto() {
        gateway.answer("file/ossNew", "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"storageLocation\":\"oss-cn-hangzhou\",\"bucketName\":\"campus-files\",\"dir\":\"img/\"}")
        gateway.answer("questionErrorCorrection/submit", "true")
        val report = openCorrection()
        val photos = report.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the add tile") { photos.findViewHolderForAdapterPosition(0) != null }
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivPic).performClick()
        val picker = shadowOf(report).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val photo = File(AppRun.app.cacheDir, "wrong_answer.jpg").apply { writeBytes(ByteArray(64)) }
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppRun.runUntil("the photo shown") { photos.adapter!!.itemCount == 2 }
        report.findViewById<EditText>(R.id.edtContent).setText("Option B is also right")
        submit(report)

        val sent = JSONObject(gateway.await("questionErrorCorrection/submit").body)
        assertEquals("Option B is also right", sent.getString("content"))
        assertEquals(202L, sent.getLong("questionId"))
        assertEquals(8L, sent.getLong("handleUserId"))
        assertTrue(sent.getString("picture"), sent.getString("picture").startsWith("https://") && sent.getString("picture").endsWith(".jpg"))
        AppRun.runUntil("the success toast") { AppRun.toast() == "Submitted successfully" }
    }

    @Test
    fun reportWithoutPhotoOrTextIsRefused() {
        val report = openCorrection()
        report.findViewById<EditText>(R.id.edtContent).setText("Option B is also right")
        submit(report)
        AppRun.runMain(100)
        assertEquals(report.getString(R.string.correctMsg), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "questionErrorCorrection/submit" })
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
