package com.norroza.online.edu.view.activity.lesson_work

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.work.ChoiceClassPublishActivity
import com.norroza.online.edu.view.fragment.lesson_work.LessonsListFragment
import com.norroza.online.edu.view.fragment.work.PublishClassesWorkFragment
import com.norroza.online.edu.view.fragment.work.TeachLessonWorkFragment
import com.norroza.online.edu.view.fragment.work.TeachWorkFragment_v2
import com.norroza.online.edu.view.activity.work.WorkCorrectActivity
import com.norroza.online.edu.widget.CorrectView
import com.norroza.online.edu.widget.WheelView
import android.widget.EditText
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

/** Teacher homework (tile 44): unpublished homework published to classes. */
@RunWith(RobolectricTestRunner::class)
class ChoiceWorkStatusActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("t/twork/pageCheckedWork", """{"hasNextPage":false,"list":[
            {"id":61,"name":"Fractions drill","workType":1,"version":1,"createTime":"2026-12-01 08:00"},
            {"id":62,"name":"Reading log","workType":1,"version":1,"createTime":"2026-12-02 08:00"}]}""")
        gateway.answer("class-manage/query-my-class-notGraduated-v2", """{"classCount":2,"classItemDTOList":[
            {"id":11,"name":"Class 1A","isInstructor":false},{"id":12,"name":"Class 1B","isInstructor":true}]}""")
        gateway.answer("t/twork/getCustomCheckMethod", "0")
        gateway.answer("t/twork/release", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun plain(text: String): String =
        if (text.length > 1 && text[0].code <= 10 && text[1].code <= 10) text.substring(2).map { c -> c - (text[0] - text[1]) }.joinToString("") else text

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Root views of the windows shown (activities, dialogs, popups), oldest first. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /** Tile 44, Unpublished, Publish on the first homework, then [button] of the class/course question; the screen it opened. */
    private fun openPublish(button: Int): FragmentActivity {
        val choice = AppRun.tile(AppRun.home(), 44)
        choice.findViewById<View>(R.id.tvType2).performClick()
        val unpublished = AppRun.next(choice) as UnPublishActivity
        var list: RecyclerView? = null
        AppRun.runUntil("the unpublished homework") {
            list = AppRun.fragments(unpublished).filterIsInstance<TeachWorkFragment_v2>().firstOrNull()?.view?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        assertEquals("pageSize=10&pageNum=1&checked=0", plain(gateway.await("t/twork/pageCheckedWork").query))
        assertTrue(texts(laidOut(list!!).findViewHolderForAdapterPosition(1)!!.itemView).contains("Reading log"))
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnIssue).performClick()
        AppRun.runMain(100)
        val dialog = AppRun.fragments(unpublished).filterIsInstance<DialogFragment>().single()
        dialog.dialog!!.findViewById<View>(button).performClick()
        return AppRun.next(unpublished) as FragmentActivity
    }

    private fun openClassPicker(): Pair<FragmentActivity, PublishClassesWorkFragment> {
        val picker = openPublish(R.id.btn_cancel) as ChoiceClassPublishActivity
        val fragment = AppRun.fragments(picker).filterIsInstance<PublishClassesWorkFragment>().single()
        AppRun.runUntil("the classes") { (fragment.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 1 }
        // the grading-mode row stays hidden: getCustomCheckMethod answers that the school has none
        gateway.await("t/twork/getCustomCheckMethod")
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.rlCorrection).visibility)
        return picker to fragment
    }

    @Test
    fun teacherPublishesHomeworkToAClass() {
        val (picker, fragment) = openClassPicker()
        val classes = laidOut(fragment.requireView().findViewById(R.id.rvList))
        assertTrue(texts(classes.findViewHolderForAdapterPosition(1)!!.itemView).contains("Class 1B"))
        // the first class alone: its box stays ticked (the select-all box is the screen's own, not the first row's)
        val first = classes.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains("Class 1A"))
        first.findViewById<View>(R.id.llClass).performClick()
        assertTrue(first.findViewById<android.widget.CheckBox>(R.id.ckItem).isChecked)

        val deadline = pickDeadline(fragment.requireView().findViewById(R.id.tvEnd))
        assertTrue(deadline, deadline.endsWith(" 18:30:00"))

        // the class rows hold a tvType too: the answer-visibility field is the screen's own
        (fragment.requireView() as ViewGroup).let { root -> (0 until root.childCount).map { root.getChildAt(it) }.first { it.id == R.id.tvType } }.performClick()
        val visibility = windows().mapNotNull { it.findViewById<ViewGroup>(R.id.llContainer) }.last { it.childCount == 3 }
        assertEquals(AppRun.app.getString(R.string.提交后查看), (visibility.getChildAt(1) as TextView).text.toString())
        visibility.getChildAt(1).performClick()
        fragment.requireView().findViewById<View>(R.id.btnConfirm).performClick()

        val sent = JSONObject(plain(gateway.await("t/twork/release").body))
        assertEquals("61", sent.getString("id"))
        assertEquals("[11]", sent.getJSONArray("classIds").toString())
        assertEquals(deadline, sent.getString("deadline"))
        assertEquals(2, sent.getInt("answerAnalysus"))
        AppRun.runUntil("the publish answer") { picker.isFinishing }
        assertEquals(AppRun.app.getString(R.string.作业已成功发布), toast())
    }

    /** The teacher leaves the app and comes back to the class picker: the deadline wheel still ends at hour 23. */
    @Test
    fun deadlineWheelKeepsItsHoursAfterTheScreenRestarts() {
        val (picker, fragment) = openClassPicker()
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(picker)
        instrumentation.callActivityOnStop(picker)
        instrumentation.callActivityOnRestart(picker)
        instrumentation.callActivityOnStart(picker)
        instrumentation.callActivityOnResume(picker)
        fragment.requireView().findViewById<View>(R.id.tvEnd).performClick()
        val hours = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<WheelView>(R.id.wvDate2)
        hours.setCenterItem(24)
        assertEquals("23", hours.getCenterItem())
    }

    /** Picks the day after tomorrow, 18:30, in the deadline wheel that [field] opens; the deadline the screen shows. */
    private fun pickDeadline(field: View): String {
        field.performClick()
        val wheel = shadowOf(AppRun.app).latestPopupWindow.contentView
        wheel.findViewById<WheelView>(R.id.wvDate1).setCenterItem(2)
        wheel.findViewById<WheelView>(R.id.wvDate2).setCenterItem(18)
        wheel.findViewById<WheelView>(R.id.wvDate3).setCenterItem(30)
        wheel.findViewById<View>(R.id.btSubmit).performClick()
        return (field as TextView).text.toString()
    }

    @Test
    fun teacherPublishesHomeworkToLessons() {
        gateway.answer("t/twork/releasable-timetable", """[
            {"id":301,"classesId":3,"classesName":"Class A","classesTimetableId":31,"courseOfflineName":"Maths","fullSection":"1-2","startTime":1000,"endTime":2000},
            {"id":302,"classesId":4,"classesName":"Class B","classesTimetableId":32,"courseOfflineName":"Maths","fullSection":"3-4","startTime":3000,"endTime":4000}]""")
        val picker = openPublish(R.id.btn_confirm) as ChoiceLessonPublishActivity
        val fragment = AppRun.fragments(picker).filterIsInstance<LessonsListFragment>().single()
        AppRun.runUntil("the lessons") { (fragment.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 1 }
        gateway.await("t/twork/getCustomCheckMethod")
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.rlCorrection).visibility)
        assertTrue(plain(gateway.await("t/twork/releasable-timetable").body).contains("type=1"))
        val lessons = laidOut(fragment.requireView().findViewById(R.id.rvList))
        assertTrue(texts(lessons.findViewHolderForAdapterPosition(1)!!.itemView).contains("Class B"))
        lessons.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.llLesson).performClick()
        val deadline = pickDeadline(fragment.requireView().findViewById(R.id.tvEnd))
        assertTrue(deadline, deadline.endsWith(" 18:30:00"))
        fragment.requireView().findViewById<View>(R.id.btnConfirm).performClick()

        val sent = JSONObject(plain(gateway.await("t/twork/release").body))
        assertEquals("61", sent.getString("id"))
        assertEquals(2, sent.getInt("workType"))
        assertEquals(deadline, sent.getString("deadline"))
        val lesson = sent.getJSONArray("dataDTOS").let { assertEquals(1, it.length()); it.getJSONObject(0) }
        assertEquals(32, lesson.getInt("timeTableId"))
        assertEquals("[4]", lesson.getJSONArray("classIds").toString())
        AppRun.runUntil("the publish answer") { picker.isFinishing }
    }

    @Test
    fun aDeadlineAlreadyPastIsRefusedAndNothingIsPublished() {
        gateway.answer("t/twork/releasable-timetable", """[
            {"id":301,"classesId":3,"classesName":"Class A","classesTimetableId":31,"courseOfflineName":"Maths","fullSection":"1-2","startTime":1000,"endTime":2000}]""")
        val picker = openPublish(R.id.btn_confirm) as ChoiceLessonPublishActivity
        val fragment = AppRun.fragments(picker).filterIsInstance<LessonsListFragment>().single()
        AppRun.runUntil("the lessons") { (fragment.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 0 }
        laidOut(fragment.requireView().findViewById(R.id.rvList)).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llLesson).performClick()
        confirmWithAPastDeadline(fragment)
    }

    /** Today 00:00, already past, picked as [fragment]'s deadline, then confirm: refused, so confirm still asks for a deadline and nothing is published. */
    private fun confirmWithAPastDeadline(fragment: androidx.fragment.app.Fragment) {
        fragment.requireView().findViewById<View>(R.id.tvEnd).performClick()
        val wheel = shadowOf(AppRun.app).latestPopupWindow.contentView
        wheel.findViewById<WheelView>(R.id.wvDate1).setCenterItem(0)
        wheel.findViewById<WheelView>(R.id.wvDate2).setCenterItem(0)
        wheel.findViewById<WheelView>(R.id.wvDate3).setCenterItem(0)
        wheel.findViewById<View>(R.id.btSubmit).performClick()
        fragment.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(AppRun.app.getString(R.string.设置截止时间), toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "t/twork/release" })
    }

    /** Tile 44, Published, class tab: the published homework list once its rows are in. */
    private fun classHomework(): Pair<FragmentActivity, RecyclerView> {
        val choice = AppRun.tile(AppRun.home(), 44)
        choice.findViewById<View>(R.id.tvType1).performClick()
        val published = AppRun.next(choice) as FragmentActivity
        published.findViewById<View>(R.id.rd2).performClick()
        var list: RecyclerView? = null
        AppRun.runUntil("the class homework") {
            list = AppRun.fragments(published).filterIsInstance<TeachWorkFragment_v2>()
                .firstOrNull { it.view != null && it.arguments!!.getInt("workType") == 1 && it.arguments!!.getString("status") == "0" }?.view?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        return published to list!!
    }

    /** The class tab's two published homeworks and the first one's class ranking. */
    private fun serveClassHomework() {
        gateway.answer("t/twork/pageIssuedWork", """{"hasNextPage":false,"list":[
            {"id":71,"name":"Decimals","workType":1,"version":1,"releaseTime":1765500000000,"deadline":"2026-12-20 18:00","explainState":0,
             "donePersons":"1","toDoPersons":"1","checkedCount":"1","notCheckedCount":"0","classDtos":[{"id":3,"name":"Class A"},{"id":4,"name":"Class B"}]},
            {"id":72,"name":"Percentages","workType":1,"version":1,"releaseTime":1765500000000,"deadline":"2026-12-21 18:00","explainState":0,
             "donePersons":"0","toDoPersons":"2","checkedCount":"0","notCheckedCount":"0","classDtos":[{"id":3,"name":"Class A"}]}]}""")
        gateway.answer("t/student-work-result/rank", """{"submitedStuCount":2,"totalStuCount":3,"studentList":[
            {"id":201,"userName":"Ann Lee","checked":1,"totalScore":9,"correctRate":90,"commitTime":"2026-12-10 09:00"},
            {"id":202,"userName":"Ben Ho","checked":0,"totalScore":0,"correctRate":0,"commitTime":"2026-12-10 10:00"}]}""")
    }

    /** Tile 44, Published, class tab, Correct on the first homework: the class progress screen. */
    private fun openProgress(): FragmentActivity {
        serveClassHomework()
        val (published, list) = classHomework()
        return published.also { laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnCorrect).performClick() }
            .let { AppRun.next(it) as FragmentActivity }
    }

    /** The class progress screen, the to-correct tab, Ben Ho: the correction screen. */
    private fun openCorrection(): WorkCorrectActivity {
        val progress = openProgress()
        progress.findViewById<View>(R.id.rd2).performClick()
        var students: RecyclerView? = null
        AppRun.runUntil("the students to correct") {
            students = AppRun.fragments(progress).mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook) }
                .firstOrNull { l -> l.adapter?.itemCount == 1 && texts(laidOut(l)).contains("Ben Ho") }
            students != null
        }
        laidOut(students!!).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppRun.next(progress) as WorkCorrectActivity
    }

    @Test
    fun teacherCorrectsASubjectiveAnswer() {
        gateway.answer("t/student-work-result/subjective-question/result", """[
            {"id":801,"questionId":9801,"type":4,"title":"Explain 0.5 + 0.25","answer":"{\"content\":\"It is 0.75\",\"imgs\":[]}",
             "options":"","sanswer":"0.75","questionScore":10,"score":0,"tworkQuestionAudioList":[],
             "comment":"{\"content\":\"Draft\",\"txts\":[\"https://oss.example/rubric.txt\"]}"}]""")
        gateway.answer("t/student-work-result/subjective-question", "null")
        val correct = openCorrection()
        AppRun.runUntil("the student's answer") { texts(correct.window.decorView).any { it.contains("It is 0.75") } }
        assertEquals("workId=71&studentId=202&classId=3", plain(gateway.await("t/student-work-result/subjective-question/result").query))

        val panel = correct.findViewById<CorrectView>(R.id.cvCorrect)
        panel.findViewById<EditText>(R.id.edtScore).setText("12")
        panel.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(AppRun.app.getString(R.string.scoreOverMax, "10"), toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "t/student-work-result/subjective-question" })

        panel.findViewById<EditText>(R.id.edtScore).setText("8")
        panel.findViewById<EditText>(R.id.edtInput).setText("Good, show the steps")
        panel.findViewById<View>(R.id.tvSave).performClick()
        val saved = org.json.JSONArray(plain(gateway.await("t/student-work-result/subjective-question").body)).getJSONObject(0)
        assertEquals(9801, saved.getInt("questionId"))
        assertEquals(202, saved.getInt("studentId"))
        assertEquals(8.0, saved.getDouble("score"), 0.0)
        // the saved comment's text file is kept when the comment is edited
        assertTrue(saved.getString("comment"), saved.getString("comment").contains("Good, show the steps") && saved.getString("comment").contains("rubric.txt"))
        AppRun.runUntil("the saved toast") { toast() == AppRun.app.getString(R.string.批改内容已保存) }
    }

    @Test
    fun aBlankAnswerIsCommentedAndSaved() {
        gateway.answer("t/student-work-result/subjective-question/result", """[
            {"id":801,"questionId":9801,"type":4,"title":"Explain 0.5 + 0.25","options":"","sanswer":"0.75","questionScore":10,"score":0,"tworkQuestionAudioList":[]}]""")
        gateway.answer("t/student-work-result/subjective-question", "null")
        val correct = openCorrection()
        AppRun.runUntil("the question") { texts(correct.window.decorView).any { it.contains("Explain 0.5 + 0.25") } }
        val panel = correct.findViewById<CorrectView>(R.id.cvCorrect)
        panel.findViewById<EditText>(R.id.edtScore).setText("5")
        panel.findViewById<EditText>(R.id.edtInput).setText("Please answer")
        panel.findViewById<View>(R.id.tvSave).performClick()
        val saved = org.json.JSONArray(plain(gateway.await("t/student-work-result/subjective-question").body)).getJSONObject(0)
        assertTrue(saved.getString("comment"), saved.getString("comment").contains("Please answer"))
    }

    @Test
    fun aSavedCommentPictureKeepsTheAddTileFirstAndOutOfTheCountAndANewPhotoIsUploadedAlone() {
        gateway.answer("t/student-work-result/subjective-question/result", """[
            {"id":801,"questionId":9801,"type":4,"title":"Explain 0.5 + 0.25","options":"","sanswer":"0.75","questionScore":10,"score":6,
             "comment":"{\"content\":\"See the sketch\",\"imgs\":[\"https://oss.example/c1.jpg\"],\"videos\":[\"https://oss.example/c2.mp4\"],\"audio\":[],\"txts\":[]}","tworkQuestionAudioList":[]}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"work","dir":"img/"}""")
        gateway.answer("t/student-work-result/subjective-question", "null")
        val correct = openCorrection()
        AppRun.runUntil("the question") { texts(correct.window.decorView).any { it.contains("Explain 0.5 + 0.25") } }
        val panel = correct.findViewById<CorrectView>(R.id.cvCorrect)
        assertEquals("2/6", panel.findViewById<TextView>(R.id.tvNum).text.toString())
        assertEquals(listOf("drawable/pic_add.png", "https://oss.example/c1.jpg", "https://oss.example/c2.mp4"),
            (panel.findViewById<RecyclerView>(R.id.rvList1).adapter as com.norroza.online.edu.common.adapter.ImgAdapter).getDataList())
        // a tapped comment picture opens in the viewer among the comment's pictures
        laidOut(panel.findViewById(R.id.rvList1)).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRun.runMain(0)
        val viewer = correct.supportFragmentManager.fragments.filterIsInstance<com.norroza.online.edu.widget.ImgShowDialog>().single().requireArguments()
        assertEquals("https://oss.example/c1.jpg", viewer.getStringArrayList("list")!!.getOrNull(viewer.getInt("pos")))
        // the saved video is sent back as it is; only the new photo is uploaded, and the comment names its stored copy
        com.norroza.online.edu.view.activity.images_manage.PatrolRun.takePhoto(correct, R.id.rvList1)
        panel.findViewById<View>(R.id.tvSave).performClick()
        val comment = org.json.JSONArray(plain(gateway.await("t/student-work-result/subjective-question").body)).getJSONObject(0).getString("comment")
        assertTrue(comment, comment.contains("https://oss.example/c2.mp4") && JSONObject(comment).getJSONArray("imgs").length() == 2
            && !comment.contains(com.norroza.online.edu.utils.DirManager.ROOT_PATH))
    }

    @Test
    fun teacherRevokesACourseHomeworkAndPublishesAnAnalysis() {
        gateway.answer("t/twork/pageIssuedWork", """{"hasNextPage":false,"list":[
            {"id":81,"name":"Lesson quiz","workType":2,"version":1,"courseName":"Maths","courseTimeData":"Mon 1-2","releaseTime":1765500000000,
             "deadline":"2026-12-20 18:00","explainState":1,"donePersons":"2","toDoPersons":"0","checkedCount":"2","notCheckedCount":"0",
             "classDtos":[{"id":3,"name":"Class A"},{"id":4,"name":"Class B"}]},
            {"id":82,"name":"Lesson recap","workType":2,"version":1,"courseName":"Maths","courseTimeData":"Tue 3-4","releaseTime":1765500000000,
             "deadline":"2026-12-21 18:00","explainState":0,"donePersons":"0","toDoPersons":"2","checkedCount":"0","notCheckedCount":"0",
             "classDtos":[{"id":3,"name":"Class A"}]}]}""")
        gateway.answer("t/twork/revoke", "null", msg = "Homework withdrawn")
        gateway.answer("t/twork/publishedAnalysis", "null")
        val choice = AppRun.tile(AppRun.home(), 44)
        choice.findViewById<View>(R.id.tvType1).performClick()
        val published = AppRun.next(choice) as FragmentActivity
        var list: RecyclerView? = null
        AppRun.runUntil("the course homework") {
            list = AppRun.fragments(published).filterIsInstance<TeachLessonWorkFragment>()
                .firstOrNull { it.view != null && it.arguments!!.getString("status") == "0" }?.view?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        assertTrue(gateway.requests.any { it.path == "t/twork/pageIssuedWork" && plain(it.query) == "pageSize=10&pageNum=1&checked=0&workType=2" })
        val row = laidOut(list!!).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).toString(), texts(row).contains("Lesson quiz"))

        row.findViewById<View>(R.id.btnPublish).performClick()
        AppRun.runMain(100)
        AppRun.fragments(published).filterIsInstance<DialogFragment>().single().dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("workId=81", plain(gateway.await("t/twork/publishedAnalysis").body))
        AppRun.runUntil("the analysis toast") { toast() == AppRun.app.getString(R.string.解析公布成功) }

        row.findViewById<View>(R.id.btnDel).performClick()
        AppRun.runMain(100)
        AppRun.fragments(published).filterIsInstance<DialogFragment>().last().dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = JSONObject(plain(gateway.await("t/twork/revoke").body))
        assertEquals(81, sent.getInt("id"))
        assertEquals("[3,4]", sent.getJSONArray("classIds").toString())
        AppRun.runUntil("the revoke answer") { toast() == "Homework withdrawn" }
    }

    /** Tile 44, Published, class tab, Reflection on the first homework: the reflection screen. */
    private fun openReflection(): IntrospectionActivity {
        gateway.answer("t/twork/pageIssuedWork", """{"hasNextPage":false,"list":[
            {"id":71,"name":"Decimals","workType":1,"version":1,"releaseTime":1765500000000,"deadline":"2026-12-20 18:00","explainState":0,
             "donePersons":"2","toDoPersons":"0","checkedCount":"2","notCheckedCount":"0","reviewCheckRate":50,"checkedRate":100,
             "classDtos":[{"id":3,"name":"Class A"}]},
            {"id":72,"name":"Percentages","workType":1,"version":1,"releaseTime":1765500000000,"deadline":"2026-12-21 18:00","explainState":0,
             "donePersons":"0","toDoPersons":"2","checkedCount":"0","notCheckedCount":"0","classDtos":[{"id":3,"name":"Class A"}]}]}""")
        val (published, list) = classHomework()
        val button = laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnIntrospection)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        return AppRun.next(published) as IntrospectionActivity
    }

    @Test
    fun teacherWritesATeachingReflection() {
        gateway.answer("t/twork/checkReviewRepeat", "false")
        gateway.answer("t/twork/submitReview", "true", msg = "Reflection saved")
        val reflection = openReflection()
        val text = "Most students added the decimals correctly; next time I will show the place-value table before the exercise."
        reflection.findViewById<EditText>(R.id.edv).setText(text)
        reflection.findViewById<View>(R.id.commit).performClick()
        val checked = JSONObject(plain(gateway.await("t/twork/checkReviewRepeat").body))
        assertEquals(71, checked.getInt("workId"))
        val sent = JSONObject(plain(gateway.await("t/twork/submitReview").body))
        assertEquals(text, sent.getString("review"))
        assertEquals(8, sent.getInt("userId"))
        AppRun.runUntil("the reflection is saved") { reflection.isFinishing }
        assertEquals("Reflection saved", toast())
    }

    @Test
    fun aShortReflectionAsksForMoreAndSendsNothing() {
        val reflection = openReflection()
        reflection.findViewById<EditText>(R.id.edv).setText("Went well.")
        reflection.findViewById<View>(R.id.commit).performClick()
        assertEquals(AppRun.app.getString(R.string.introspection_hint), toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path.startsWith("t/twork/checkReviewRepeat") || it.path.startsWith("t/twork/submitReview") })
    }

    @Test
    fun teacherFollowsAClassProgress() {
        serveClassHomework()
        gateway.answer("t/twork/not-submit-list", """[{"name":"Cat Wu"},{"name":"Dan Xu"}]""")
        val (published, list) = classHomework()
        assertEquals("pageSize=10&pageNum=1&checked=0&workType=1", plain(gateway.requests.first { it.path == "t/twork/pageIssuedWork" && plain(it.query).contains("checked=0&workType=1") }.query))
        val row = laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).toString(), texts(row).contains("Decimals"))
        row.findViewById<View>(R.id.tvClass).performClick()

        val classes = AppRun.next(published)
        val classList = laidOut(classes.findViewById(R.id.rvClass))
        assertTrue(texts(classList.findViewHolderForAdapterPosition(0)!!.itemView).contains("Class A"))
        classList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val progress = AppRun.next(classes) as FragmentActivity
        assertEquals("Class B", progress.findViewById<TextView>(R.id.titlebar_txt_title).text.toString())
        val corrected = AppRun.fragments(progress).first { it.view != null }.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the corrected students") { (corrected.adapter?.itemCount ?: 0) > 0 }
        assertEquals("pageNum=1&pageSize=10&workId=71&classId=4", plain(gateway.await("t/student-work-result/rank").query).replace(Regex("pageSize=\\d+"), "pageSize=10"))
        assertEquals(listOf("Ann Lee"), (0 until corrected.adapter!!.itemCount).map { texts(laidOut(corrected).findViewHolderForAdapterPosition(it)!!.itemView).first { t -> t.endsWith("Lee") || t.endsWith("Ho") } })

        progress.findViewById<View>(R.id.rd4).performClick()
        AppRun.runUntil("the students who did not submit") {
            AppRun.fragments(progress).mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter }.any { it.itemCount == 2 && it !== corrected.adapter }
        }
        assertTrue(plain(gateway.await("t/twork/not-submit-list").query).contains("tworkId=71&classId=4"))
    }

    @Test
    fun publishingWithoutAClassOrWithAPastDeadlineSendsNothing() {
        val (_, fragment) = openClassPicker()
        fragment.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(AppRun.app.getString(R.string.请先选择班级), toast())
        laidOut(fragment.requireView().findViewById(R.id.rvList)).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llClass).performClick()
        confirmWithAPastDeadline(fragment)
    }
}
