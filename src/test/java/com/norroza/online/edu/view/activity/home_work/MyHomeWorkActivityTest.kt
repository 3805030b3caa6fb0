package com.norroza.online.edu.view.activity.home_work

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.work.WorkResultInfoActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2
import com.norroza.online.edu.view.fragment.lesson_work.StuWorkStatusFragment
import com.norroza.online.edu.widget.AiAnalysisDialog
import com.norroza.online.edu.view.fragment.WorkFragment
import com.norroza.online.edu.view.activity.PracticeResultActivity
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.view.activity.WrongWorkActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MultipleQuesView
import com.norroza.online.edu.widget.OnlineEditView
import com.norroza.online.edu.widget.mRadioGroup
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
import org.robolectric.shadows.ShadowToast

/** Student homework (tile 21): the status tabs list the homework, answering and submitting it. */
@RunWith(RobolectricTestRunner::class)
class MyHomeWorkActivityTest {
    private lateinit var gateway: GatewayStandIn

    private val page = """{"hasNextPage":false,"list":[
        {"id":31,"classId":3,"version":1,"name":"Fractions drill","workType":2,"courseName":"Maths","courseTeacherName":"Ms Lee",
         "courseTimeData":"Mon 1-2","deadline":"2026-12-20 18:00"},
        {"id":32,"classId":3,"version":0,"name":"Reading log","workType":1,"createUserName":"Mr Chan","deadline":"2026-12-21 18:00"}]}"""
    private val work = """{"id":31,"name":"Fractions drill","workType":2,"deadline":"2026-12-20 18:00","datas":[
        {"id":501,"type":1,"title":"Half of 8?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"4\"}]","answer":"","sanswer":"B"},
        {"id":502,"type":1,"title":"A third of 9?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"6\"}]","answer":"","sanswer":"A"}]}"""

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
        gateway.answer("t/student/page", page)
        gateway.answer("t/student/studentWorkInfo", work)
    }

    @After
    fun tearDown() = gateway.stop()

    /** Tile 21, the first status page; its homework rows once the gateway answered. */
    private fun openList(): Pair<Activity, RecyclerView> {
        val screen = AppRun.tile(AppRun.home(), 21)
        assertTrue(screen is MyHomeWorkActivity)
        var list: RecyclerView? = null
        AppRun.runUntil("the homework rows") {
            val first = AppRun.fragments(screen as FragmentActivity).filterIsInstance<WorkFragment>().firstOrNull { it.view != null }
            list = first?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        return screen to list!!
    }

    /** Query or body as sent, key characters taken off (the stand-in leaves it encoded when a key character is 10). */
    private fun plain(text: String): String =
        text.let { if (it.length > 1 && it[0].code <= 10 && it[1].code <= 10) it.substring(2).map { c -> c - (it[0] - it[1]) }.joinToString("") else it }

    /** The text the latest toast shows (ToastUtils puts it in its own view). */
    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun <T : View> all(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it), type) } else emptyList())

    private fun dialogTexts(activity: FragmentActivity): List<String> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().flatMap { d -> d.dialog?.window?.decorView?.let { texts(it) } ?: emptyList() }

    /** The option box [key] of the question titled [title]. */
    private fun option(activity: Activity, title: String, key: String): CheckBox =
        all(activity.window.decorView, MultipleQuesView::class.java).first { q -> texts(q).any { it.contains(title) } }
            .let { q -> all(q, CheckBox::class.java).first { it.text == key } }

    private fun openAnswerScreen(): WorkTestActivity_v2 {
        val (screen, list) = openList()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val answer = AppRun.next(screen) as WorkTestActivity_v2
        AppRun.runUntil("the questions") { all(answer.window.decorView, CheckBox::class.java).isNotEmpty() }
        return answer
    }

    @Test
    fun studentSeesHomeworkRowsAndSubmitsAnswers() {
        gateway.answer("t/student/checkSubmitApp", """{"status":0,"total":0}""")
        gateway.answer("t/student/submit", "null")
        val (_, list) = openList()
        val row = texts(list.findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(row.toString(), row.contains("Fractions drill") && row.any { it.contains("Maths") })
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).contains("Reading log"))
        assertEquals("commit=2&pageNum=1&workType=2", plain(gateway.requests.first { it.path == "t/student/page" }.query))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val answer = AppRun.next(list.context as Activity) as WorkTestActivity_v2
        AppRun.runUntil("the questions") { all(answer.window.decorView, CheckBox::class.java).isNotEmpty() }
        assertEquals("workId=31", plain(gateway.await("t/student/studentWorkInfo").query))
        val tCommit = answer.findViewById<TextView>(R.id.tCommit)
        assertEquals("Next", tCommit.text.toString())
        option(answer, "Half of 8?", "B").performClick()
        answer.findViewById<View>(R.id.tvCommit).performClick()
        AppRun.runMain(100)
        assertEquals("Submit", tCommit.text.toString())
        option(answer, "A third of 9?", "A").performClick()
        answer.findViewById<View>(R.id.tvCommit).performClick()

        val confirm = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals("Total 2, answered 2, remaining 0", confirm.findViewById<TextView>(R.id.tvCtitle).text.toString())
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        val sent = JSONObject(plain(gateway.await("t/student/submit").body))
        assertEquals(31, sent.getInt("id"))
        assertEquals(3, sent.getInt("classId"))
        val answers = sent.getJSONArray("answers")
        assertEquals("501=B 502=A", (0 until 2).joinToString(" ") { answers.getJSONObject(it).let { a -> "${a.getLong("id")}=${a.getString("answer")}" } })
        AppRun.runUntil("the success toast") { toast() == "Submitted successfully" }
    }

    @Test
    fun oldVersionHomeworkOpensTheOldAnswerScreenAndSubmits() {
        gateway.answer("t/student/studentWorkInfo", """{"id":32,"name":"Reading log","workType":1,"deadline":"2026-12-21 18:00","datas":[
            {"id":601,"type":1,"title":"Who wrote it?","content":"","explainText":"","correctRate":"0","answer":"","sanswer":"A",
             "options":"[{\"key\":\"A\",\"val\":\"Twain\"},{\"key\":\"B\",\"val\":\"Poe\"}]"},
            {"id":602,"type":1,"title":"When?","content":"","explainText":"","correctRate":"0","answer":"","sanswer":"B",
             "options":"[{\"key\":\"A\",\"val\":\"1850\"},{\"key\":\"B\",\"val\":\"1876\"}]"}]}""")
        gateway.answer("t/student/submit", "null")
        val (screen, list) = openList()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val answer = AppRun.next(screen) as WorkTestActivity
        AppRun.runUntil("the old questions") { all(answer.window.decorView, mRadioGroup::class.java).size == 2 }
        assertEquals("Reading log 1/2", answer.findViewById<CustomTitleBar>(R.id.cvTitle).findViewById<TextView>(R.id.titlebar_txt_title).text.toString())
        all(answer.window.decorView, mRadioGroup::class.java).first { q -> texts(q).any { it.contains("Who wrote it?") } }
            .let { q -> all(q, CheckBox::class.java).first { it.text == "A" } }.performClick()
        answer.findViewById<View>(R.id.tvCommit).performClick()
        val confirm = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals("Total 2, answered 1, remaining 1", confirm.findViewById<TextView>(R.id.tvCtitle).text.toString())
        confirm.findViewById<View>(R.id.tvConfirmCommit).performClick()
        val sent = JSONObject(plain(gateway.await("t/student/submit").body))
        assertEquals(32, sent.getInt("id"))
        assertEquals("601=A 602=", sent.getJSONArray("answers").let { a -> (0 until 2).joinToString(" ") { "${a.getJSONObject(it).getLong("id")}=${a.getJSONObject(it).getString("answer")}" } })
        AppRun.runUntil("the old screen closes") { answer.isFinishing }
        assertEquals("Submitted successfully", toast())
    }

    @Test
    fun correctedHomeworkShowsScoresAndAiAnalysis() {
        gateway.answer("t/student/page", """{"hasNextPage":false,"list":[
            {"id":41,"classId":3,"version":1,"name":"Decimals","workType":1,"createUserName":"Mr Chan","commitTime":"2026-12-10 09:00","checked":"1","level":1},
            {"id":42,"classId":3,"version":1,"name":"Percentages","workType":1,"createUserName":"Mr Chan","commitTime":"2026-12-11 09:00","checked":"1","level":2}]}""")
        gateway.answer("t/student/studentWorkInfo", """{"id":41,"name":"Decimals","workType":1,"checked":1,"datas":[
            {"id":701,"questionId":9701,"type":1,"title":"0.5 + 0.25?","options":"[{\"key\":\"A\",\"val\":\"0.75\"},{\"key\":\"B\",\"val\":\"0.7\"}]",
             "answer":"B","sanswer":"A","score":0,"questionScore":5},
            {"id":702,"type":1,"title":"0.1 x 3?","options":"[{\"key\":\"A\",\"val\":\"0.3\"},{\"key\":\"B\",\"val\":\"3\"}]",
             "answer":"A","sanswer":"A","score":5,"questionScore":5},
            {"id":703,"type":12,"title":"Write a report","content":"","titleUrl":"","answer":"","sanswer":"","explainText":"","score":0,"questionScore":5}]}""")
        gateway.answerRaw("sse", 200)
        gateway.answer("ai-analysis/init", """{"content":"Add the hundredths: 0.50 + 0.25 = 0.75."}""")
        val screen = AppRun.tile(AppRun.home(), 21) as FragmentActivity
        val list = correctedRows(screen)
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).contains("Percentages"))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnResult).performClick()

        val result = AppRun.next(screen) as WorkResultInfoActivity
        AppRun.runUntil("the corrected questions") { all(result.window.decorView, MultipleQuesView::class.java).size == 2 }
        assertEquals("workId=41", plain(gateway.await("t/student/studentWorkInfo").query))
        val first = all(result.window.decorView, MultipleQuesView::class.java).first { q -> texts(q).any { it.contains("0.5 + 0.25?") } }
        assertTrue(texts(first).toString(), texts(first).containsAll(listOf("Your answer: B", "Correct answer: A")))
        first.findViewById<View>(R.id.ivAiAnalysis).performClick()
        assertEquals("9701", JSONObject(plain(gateway.await("ai-analysis/init").body)).getString("questionId"))
        val dialog = result.supportFragmentManager.fragments.filterIsInstance<AiAnalysisDialog>().single()
        AppRun.runUntil("the AI analysis", stepMs = 200) { dialog.requireView().findViewById<TextView>(R.id.tvContent).text.contains("0.50 + 0.25 = 0.75.") }
        (result.findViewById<View>(R.id.vpTest) as androidx.viewpager.widget.ViewPager).currentItem = 2   // online question, no student document
        AppRun.runUntil("the online question") { all(result.window.decorView, OnlineEditView::class.java).isNotEmpty() }
        assertEquals(View.GONE, all(result.window.decorView, OnlineEditView::class.java).single().findViewById<View>(R.id.llStudent).visibility)
    }

    /** Opens the Checked tab of the student's homework screen; its list, laid out, once it holds rows. */
    private fun correctedRows(screen: FragmentActivity): RecyclerView {
        AppRun.runUntil("the status tabs") { AppRun.fragments(screen).any { it is StuWorkStatusFragment && it.view != null } }
        AppRun.fragments(screen).first { it is StuWorkStatusFragment && it.view != null }.requireView().findViewById<View>(R.id.rd3).performClick()
        var list: RecyclerView? = null
        AppRun.runUntil("the corrected rows") {
            list = AppRun.fragments(screen).filterIsInstance<WorkFragment>().firstOrNull { it.view != null && it.arguments!!.getString("url")!!.contains("commit=1") }
                ?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        return list!!
    }

    @Test
    fun correctedHomeworkOffersRedo() {
        gateway.answer("t/student/page", """{"hasNextPage":false,"list":[
            {"id":41,"classId":3,"version":1,"name":"Decimals","workType":1,"createUserName":"Mr Chan","commitTime":"2026-12-10 09:00","checked":"1","level":1},
            {"id":42,"classId":3,"version":1,"name":"Percentages","workType":1,"createUserName":"Mr Chan","commitTime":"2026-12-11 09:00","checked":"1","level":2}]}""")
        val screen = AppRun.tile(AppRun.home(), 21) as FragmentActivity
        val list = correctedRows(screen)
        // a corrected homework shows its redo button, which opens the answer screen to redo it
        val redoButton = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnReplay)
        assertEquals(View.VISIBLE, redoButton.visibility)
        redoButton.performClick()
        val redo = AppRun.next(screen) as WorkTestActivity_v2
        assertEquals("id=41 type=1", "id=${redo.intent.getIntExtra("id", 0)} type=${redo.intent.getIntExtra("type", 0)}")
    }

    /** Tile 21, Wrong questions: the wrong-question rows, laid out. */
    private fun openWrongList(): Pair<WrongWorkActivity, RecyclerView> {
        gateway.answer("work_mistake_question/fuzzy", """{"hasNextPage":false,"list":[
            {"id":51,"version":1,"name":"Fractions drill","courseName":"Maths","teacherName":"Ms Lee"},
            {"id":52,"version":0,"name":"Reading log","courseName":"English","teacherName":"Mr Chan"}]}""")
        val screen = AppRun.tile(AppRun.home(), 21)
        screen.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val wrong = AppRun.next(screen) as WrongWorkActivity
        val list = wrong.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the wrong-question rows") { (list.adapter?.itemCount ?: 0) > 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return wrong to list
    }

    @Test
    fun wrongQuestionsAreRedoneAndReported() {
        gateway.answer("twork/practice/practiceWorkInfo", """{"id":51,"name":"Fractions drill","workType":1,"datas":[
            {"id":801,"type":1,"title":"Half of 6?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"2\"}]","answer":"","sanswer":"A"}]}""")
        gateway.answer("twork/practice/submit", "\"9001\"")
        gateway.answer("twork/practice/practiceInfo", """{"id":9001,"name":"Fractions drill","datas":[
            {"id":801,"type":1,"title":"Half of 6?","content":"","explainText":"","correctRate":"50","options":"[]","answer":"A","sanswer":"A"},
            {"id":802,"type":1,"title":"Half of 4?","content":"","explainText":"","correctRate":"50","options":"[]","answer":"A","sanswer":"B"}]}""")
        val (wrong, list) = openWrongList()
        assertEquals("pageSize=10&pageNum=1&workName=", plain(gateway.await("work_mistake_question/fuzzy").query))
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).contains("Reading log"))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnReplay).performClick()

        val redo = AppRun.next(wrong) as WorkTestActivity_v2
        AppRun.runUntil("the practice question") { all(redo.window.decorView, CheckBox::class.java).isNotEmpty() }
        assertEquals("workId=51", plain(gateway.await("twork/practice/practiceWorkInfo").query))
        option(redo, "Half of 6?", "A").performClick()
        redo.findViewById<View>(R.id.tvCommit).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        val sent = JSONObject(plain(gateway.await("twork/practice/submit").body))
        assertEquals(1, sent.getInt("type"))
        assertEquals("A", sent.getJSONArray("answers").getJSONObject(0).getString("answer"))

        val report = AppRun.next(redo) as PracticeResultActivity
        assertEquals("id=9001", plain(gateway.await("twork/practice/practiceInfo").query))
        AppRun.runUntil("the report counts") { report.findViewById<TextView>(R.id.tvWrong).text.isNotEmpty() }
        assertEquals("1道", report.findViewById<TextView>(R.id.tvRight).text.toString())
        assertEquals("1道", report.findViewById<TextView>(R.id.tvWrong).text.toString())
    }

    @Test
    fun anEssayIsRecordedInWrongQuestionPractice() {
        gateway.answer("work_mistake_question", """[{"id":801,"type":4,"title":"Explain halves","answer":"","sanswer":"","tworkQuestionAudioList":[]}]""")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (wrong, list) = openWrongList()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val practice = AppRun.next(wrong) as WorkTestActivity_v2
        assertEquals("workId=51", plain(gateway.await("work_mistake_question").query))
        AppRun.runUntil("the essay") { texts(practice.window.decorView).any { it.contains("Explain halves") } }
        // the screen's record button beside the pages (each essay page holds a view of the same id)
        val record = (practice.findViewById<View>(R.id.vpTest).parent as ViewGroup).getChildAt(1)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) record.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        assertTrue(practice.findViewById<View>(R.id.cvRecorder).isShown)
    }

    @Test
    fun anEditedEssayKeepsItsSavedFiles() {
        gateway.answer("t/student/checkSubmitApp", """{"status":0,"total":0}""")
        gateway.answer("t/student/submit", "null")
        val saved = """{\"content\":\"Two quarters\",\"audio\":[\"https://files.example/halves.mp3\"],\"txts\":[\"https://files.example/notes.txt\"]}"""
        gateway.answer("t/student/studentWorkInfo", """{"id":31,"name":"Fractions drill","workType":2,"deadline":"2026-12-20 18:00","datas":[
            {"id":503,"type":4,"title":"Explain halves","answer":"$saved","sanswer":"","tworkQuestionAudioList":[]}]}""")
        val (screen, list) = openList()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        val answer = AppRun.next(screen) as WorkTestActivity_v2
        AppRun.runUntil("the essay") { texts(answer.window.decorView).any { it.contains("Explain halves") } }
        answer.findViewById<ViewGroup>(R.id.vpTest).findViewById<EditText>(R.id.edtInput).append(" make a half")
        answer.findViewById<View>(R.id.tvCommit).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        val sent = plain(gateway.await("t/student/submit").body)
        assertTrue(sent, sent.contains("make a half") && sent.contains("halves.mp3") && sent.contains("notes.txt"))
    }

    @Test
    fun tooFewAnswersShowsTheMinimumAndSendsNothing() {
        gateway.answer("t/student/checkSubmitApp", """{"status":1,"total":2}""")
        val answer = openAnswerScreen()
        gateway.await("t/student/checkSubmitApp")
        val minNum = WorkTestActivity_v2::class.java.getDeclaredField("minNum").apply { isAccessible = true }
        AppRun.runUntil("the minimum from checkSubmitApp") { minNum.getInt(answer) == 2 }
        answer.findViewById<View>(R.id.tvCommit).performClick()
        AppRun.runMain(100)
        answer.findViewById<View>(R.id.tvCommit).performClick()
        AppRun.runUntil("the limit notice") { dialogTexts(answer).contains("You must answer at least 2 questions") }
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "t/student/submit" })
    }
}
