package com.norroza.online.edu.view.activity.exam

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.service.ExamService
import com.norroza.online.edu.view.fragment.exam.ExamFragment
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoticeMessageDialog
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Student takes an exam: tile 22 → ExamListActivity → not-submitted tab → ExamActivity → submit. */
@RunWith(RobolectricTestRunner::class)
class ExamListActivityTest {
    private lateinit var gateway: GatewayStandIn

    private val papers = "{\"hasNextPage\":false,\"list\":[" +
        "{\"id\":31,\"classId\":\"3\",\"name\":\"Algebra midterm\",\"courseName\":\"Maths\",\"startTime\":\"2020-01-01 08:00:00\",\"deadLine\":\"2099-01-01 10:00:00\",\"submit\":0,\"checked\":0}," +
        "{\"id\":32,\"classId\":\"3\",\"name\":\"Grammar quiz\",\"courseName\":\"English\",\"startTime\":\"2099-01-01 08:00:00\",\"deadLine\":\"2099-02-01 10:00:00\",\"submit\":0,\"checked\":0}]}"
    private val options = "[{\\\"key\\\":\\\"A\\\",\\\"val\\\":\\\"Two\\\"},{\\\"key\\\":\\\"B\\\",\\\"val\\\":\\\"Four\\\"}]"
    private fun question(id: Int, title: String) = "{\"id\":$id,\"type\":1,\"title\":\"$title\",\"content\":\"\",\"answer\":\"\",\"sanswer\":\"\"," +
        "\"explainText\":\"\",\"score\":5,\"options\":\"$options\"}"
    private val paper = "{\"tpaperDTO\":{\"id\":31,\"name\":\"Algebra midterm\",\"startTime\":\"2020-01-01 08:00:00\",\"deadline\":\"2099-01-01 10:00:00\",\"time\":60}," +
        "\"tpaperQuestionTypeRelationList\":[{\"title\":\"Single choice\",\"paperQuestionType\":1,\"tpaperQuestionList\":[],\"child\":[{\"paperQuestionType\":1," +
        "\"child\":[],\"tpaperQuestionList\":[${question(101, "1+1=?")},${question(102, "2+2=?")}]}]}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // AppRun hands every bind MainService's binder; ExamActivity binds ExamService, so it gets its own here
        val intent = Intent().setClass(AppRun.app, ExamService::class.java)
        val binder = Robolectric.buildService(ExamService::class.java).create().get().onBind(intent)
        shadowOf(AppRun.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
        gateway.answer("t-paper/paperinfo", papers)
        gateway.answer("t/paper/server-time", "\"${System.currentTimeMillis()}\"")
        gateway.answer("t-paper/not-submit/31", paper)
        gateway.answer("t-paper/savepaper", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    /** The exam list from tile 22, its not-submitted page loaded; row [pos] clicked. */
    private fun clickPaper(pos: Int): Pair<ExamListActivity, ExamFragment> {
        val list = AppRun.tile(AppRun.home(), 22) as ExamListActivity
        val page = list.supportFragmentManager.fragments.first { it.tag!!.endsWith(":0") } as ExamFragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("two papers") { rows.adapter?.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Algebra midterm", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("课程：English", rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvSubject).text.toString())
        rows.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        return list to page
    }

    private fun options(exam: ExamActivity) = exam.findViewById<ViewGroup>(R.id.vpTest).findViewById<ViewGroup>(R.id.optionContainer)

    private fun openExam(): org.robolectric.android.controller.ActivityController<ExamActivity> {
        val (list, page) = clickPaper(0)
        AppRun.runUntil("the exam instructions") { page.childFragmentManager.fragments.firstOrNull() is NoticeMessageDialog }
        val notice = page.childFragmentManager.fragments.first() as NoticeMessageDialog
        notice.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil("the exam screen") { shadowOf(list).peekNextStartedActivity() != null }
        val controller = Robolectric.buildActivity(ExamActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val exam = controller.get()
        assertEquals("31", exam.intent.getStringExtra("paperId"))
        AppRun.runUntil("the first question") { exam.findViewById<ViewGroup>(R.id.vpTest).childCount > 0 }
        return controller
    }

    private fun submit(exam: ExamActivity): GatewayStandIn.Request {
        exam.findViewById<View>(R.id.tvCommit).performClick()
        val confirm = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals("Total 2 questions, 1 answered, 1 unanswered", confirm.findViewById<TextView>(R.id.tvCtitle).text.toString())
        confirm.findViewById<View>(R.id.tvCommit).performClick()
        return gateway.await("t-paper/savepaper")
    }

    @Test
    fun studentAnswersAndSubmitsAPaper() {
        val exam = openExam().get()
        assertEquals("Algebra midterm", exam.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).title)
        assertEquals("1、1+1=?", exam.findViewById<ViewGroup>(R.id.vpTest).findViewById<TextView>(R.id.tvTitle).text.toString())
        // while answering, no correct answer shows, and Submit shows its word
        val shown = exam.findViewById<ViewGroup>(R.id.vpTest).allTexts(shownOnly = true)
        assertTrue(shown.toString(), shown.none { it.startsWith("Correct answer") })
        assertEquals("Submit", exam.findViewById<TextView>(R.id.tvCommit).text.toString())
        options(exam).getChildAt(0).performClick()                       // A: Two
        exam.findViewById<ViewGroup>(R.id.vpTest).findViewById<View>(R.id.next).performClick()
        AppRun.runUntil("the second question") { exam.findViewById<ViewGroup>(R.id.vpTest).findViewById<TextView>(R.id.tvTitle).text.startsWith("2、") }

        val sent = submit(exam)
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"id\":101") && sent.body.contains("\"answer\":\"A\"") && sent.body.contains("\"cheat\":\"\""))
        AppRun.runUntil("the success toast") { AppRun.toast() == "Submitted successfully" }
        AppRun.runUntil("the exam to close", stepMs = 200) { exam.isFinishing }
    }

    @Test
    fun paperNotStartedYetShowsTheStartTimeAndOpensNothing() {
        val (list, page) = clickPaper(1)
        AppRun.runUntil("the notice") { page.childFragmentManager.fragments.firstOrNull() is MessageDialog }
        assertTrue(gateway.requests.any { it.path == "t/paper/server-time" })
        val notice = page.childFragmentManager.fragments.first() as MessageDialog
        AppRun.runMain(100)
        val shown = (notice.dialog!!.window!!.decorView as ViewGroup).allTexts()
        assertTrue(shown.toString(), shown.any { it.contains("考试还未开始") && it.contains("2099-01-01 08:00:00") })
        assertNull(shadowOf(list).nextStartedActivity)
        assertTrue(gateway.requests.none { it.path.startsWith("t-paper/not-submit") })
    }

    @Test
    fun leavingTheExamIsReportedWithThePaper() {
        val controller = openExam()
        val exam = controller.get()
        options(exam).getChildAt(1).performClick()
        controller.pause().stop()                                        // the student switches to another app
        AppRun.runMain(1000)                                             // the one-second check counts one leave
        AppRun.runMain(3000)                                             // three seconds away
        controller.restart().start().resume()

        val sent = submit(exam)
        assertTrue(sent.body, sent.body.contains("\"cheat\":\"You have left the exam 1 times."))
    }

    @Test
    fun anEssayOfThePaperHasOneAnswerBoxAndKeepsItsSavedFilesWhenEdited() {
        val saved = """{\"content\":\"Gravity\",\"imgs\":[\"https://files.example/1.jpg\",\"https://files.example/2.jpg\",\"https://files.example/3.jpg\"],\"audio\":[\"https://files.example/fall.mp3\"],\"txts\":[\"https://files.example/notes.txt\"]}"""
        val essay = """{"id":101,"type":4,"title":"Why do apples fall?","content":"","answer":"$saved","sanswer":"","explainText":"","score":10}"""
        gateway.answer("t-paper/not-submit/31", paper.replace("${question(101, "1+1=?")},${question(102, "2+2=?")}", essay))
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"exam","dir":"img/"}""")
        val exam = openExam().get()
        val question = exam.findViewById<ViewGroup>(R.id.vpTest)
        assertEquals("1、Why do apples fall?", question.findViewById<TextView>(R.id.qsTitle).text.toString())
        assertEquals(1, question.viewsWithId(R.id.etDescribe).size)
        // five saved files of six: the add tile stays
        assertEquals("drawable/pic_add.png", (question.findViewById<RecyclerView>(R.id.rvPic).adapter as ImgAdapter).getDataList()[0])
        com.norroza.online.edu.view.activity.images_manage.PatrolRun.takePhoto(exam, R.id.rvPic)   // a new sixth file: only it is uploaded
        question.findViewById<EditText>(R.id.etDescribe).append(" pulls")
        exam.findViewById<View>(R.id.tvCommit).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvCommit).performClick()
        val sent = gateway.await("t-paper/savepaper").body
        assertTrue(sent, sent.contains("Gravity pulls") && sent.contains("fall.mp3") && sent.contains("notes.txt") && !sent.contains(com.norroza.online.edu.utils.DirManager.ROOT_PATH))
    }

    private val marked = "{\"hasNextPage\":false,\"list\":[" +
        "{\"id\":33,\"classId\":\"3\",\"name\":\"Physics final\",\"courseName\":\"Physics\",\"startTime\":\"2020-01-01 08:00:00\",\"deadLine\":\"2020-01-01 10:00:00\",\"commitTime\":\"2020-01-01 09:30:00\",\"submit\":1,\"checked\":1}," +
        "{\"id\":34,\"classId\":\"3\",\"name\":\"Chemistry quiz\",\"courseName\":\"Chemistry\",\"startTime\":\"2020-02-01 08:00:00\",\"deadLine\":\"2020-02-01 10:00:00\",\"commitTime\":\"2020-02-01 09:00:00\",\"submit\":1,\"checked\":0}]}"

    /** The exam list from tile 22 on its corrected tab (the stand-in serves [marked] on every tab); its rows. */
    private fun correctedTab(): Pair<ExamListActivity, RecyclerView> {
        gateway.answer("t-paper/paperinfo", marked)
        val list = AppRun.tile(AppRun.home(), 22) as ExamListActivity
        list.findViewById<android.widget.RadioButton>(R.id.rbCheck).performClick()
        val page = list.supportFragmentManager.fragments.first { it.tag!!.endsWith(":2") } as ExamFragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("two marked papers") { rows.adapter?.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals("提交时间：2020-01-01 09:30:00", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTime).text.toString())
        return list to rows
    }

    @Test
    fun studentReadsAMarkedPaperWithItsAnswerCard() {
        val result = paper.replace("\"time\":60", "\"time\":60,\"submitTime\":\"2020-01-01 09:30:00\",\"subjectivityScore\":40.5,\"objectiveScore\":45")
            .replace("\"answer\":\"\",\"sanswer\":\"\"", "\"answer\":\"B\",\"sanswer\":\"B\"")
        gateway.answer("t-paper/student-paper/33/7/3", result.replace("\"id\":31", "\"id\":33"))
        val (list, rows) = correctedTab()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val report = AppRun.next(list) as ExamReportActivity
        AppRun.runUntil("the report") { report.findViewById<ViewGroup>(R.id.vpTest).childCount > 0 }
        assertEquals(2, gateway.requests.count { it.path == "t-paper/student-paper/33/7/3" })   // the list checks it, the report loads it
        assertEquals("85.5", report.findViewById<TextView>(R.id.tvScore).text.toString())
        val question = report.findViewById<ViewGroup>(R.id.vpTest)
        assertEquals("1、1+1=?", question.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(question.allTexts().contains("Correct answer: B"))

        report.findViewById<View>(R.id.tvTestCard).performClick()
        val card = shadowOf(AppRun.app).latestPopupWindow.contentView as ViewGroup
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        card.layout(0, 0, 1080, card.measuredHeight)
        val numbers = card.viewsWithId(R.id.rdItem)
        assertEquals(listOf("1", "2"), numbers.map { (it as TextView).text.toString() })
        (numbers[1].parent as View).performClick()
        AppRun.runUntil("the second question") { question.findViewById<TextView>(R.id.tvTitle).text.startsWith("2、") }
    }

    @Test
    fun aMarkedEssayCountsItsAttachedPicture() {
        val essay = """{"id":103,"type":4,"title":"Why do apples fall?","content":"","answer":"{\"content\":\"Gravity\",\"imgs\":[\"https://oss.example/a.jpg\"],\"videos\":[],\"audio\":[],\"txts\":[]}","sanswer":"","explainText":"","score":10}"""
        val result = paper.replace("${question(101, "1+1=?")},${question(102, "2+2=?")}", essay).replace("\"id\":31", "\"id\":33")
        gateway.answer("t-paper/student-paper/33/7/3", result)
        val (list, rows) = correctedTab()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val report = AppRun.next(list) as ExamReportActivity
        AppRun.runUntil("the report") { report.findViewById<ViewGroup>(R.id.vpTest).childCount > 0 }
        assertEquals("1/6", report.findViewById<ViewGroup>(R.id.vpTest).findViewById<TextView>(R.id.tvPic).text.toString())
    }

    @Test
    fun paperStillBeingMarkedOnlySaysSo() {
        val (list, rows) = correctedTab()
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        AppRun.runMain(200)
        assertEquals("试卷批改中,请稍等....", AppRun.toast())
        assertTrue(gateway.requests.none { it.path.startsWith("t-paper/student-paper") })
        assertNull(shadowOf(list).nextStartedActivity)
    }

    private fun ViewGroup.viewsWithId(id: Int): List<View> = (0 until childCount).flatMap {
        val c = getChildAt(it)
        (if (c.id == id) listOf(c) else emptyList()) + ((c as? ViewGroup)?.viewsWithId(id) ?: emptyList())
    }

    private fun ViewGroup.allTexts(shownOnly: Boolean = false): List<String> = (0 until childCount).flatMap {
        when (val c = getChildAt(it)) {
            is TextView -> if (shownOnly && !c.isShown) emptyList() else listOf(c.text.toString())
            is ViewGroup -> c.allTexts(shownOnly)
            else -> emptyList()
        }
    }
}
