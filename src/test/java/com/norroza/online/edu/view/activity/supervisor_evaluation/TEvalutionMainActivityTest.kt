package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.evaluation_teaching.EvaluationTeachDetailsActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.StuLessonListActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import com.norroza.online.edu.view.activity.evaluation_teaching.TLessonlistActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.EvaluationTeachInfoActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.EvaluationFeedbackActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.ApplyEvaluationFeedbackActivity
import com.norroza.online.edu.view.fragment.evaluation_teaching.StuEvaluationTeachListFragment
import com.norroza.online.edu.view.fragment.evaluation_teaching.TEvaluationListFragment
import com.norroza.online.edu.view.fragment.evaluation_teaching.TEvaluationApplyFragment
import org.json.JSONArray
import android.widget.SeekBar
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationDetailsActivity
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationListActivity
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationRecordActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.StuEvaluationTeachRecordActivity

@RunWith(RobolectricTestRunner::class)
class TEvalutionMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() { gateway = AppRun.gateway() }

    @After
    fun tearDown() = gateway.stop()

    private fun list(activity: android.app.Activity): RecyclerView = list(activity.findViewById<RecyclerView>(R.id.rvList))

    private fun list(root: View): RecyclerView = measured(root.findViewById(R.id.rvList))

    private fun measured(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** ToastUtils reuses one Toast and swaps its view, so the view holds the latest text. */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private val now = System.currentTimeMillis()

    private fun project(type: String, vararg answers: String) =
        "{\\\"title\\\":[" + answers.mapIndexed { i, a -> "{$a\\\"score\\\":${10 * (i + 1)},\\\"order\\\":${i + 1},\\\"title\\\":\\\"Q${i + 1}\\\"}" }.joinToString(",") +
            "],\\\"totalScore\\\":30,\\\"type\\\":\\\"$type\\\"}"

    /** Student: tile 56, Lesson evaluation; the lessons screen once it shows [rows] rows. */
    private fun studentLessons(rows: Int): android.app.Activity {
        AppRun.login(AppRun.STUDENT)
        gateway.answer("staff/7", "[]")
        gateway.answer("university/findStudentUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("student-appraise/getInstallByUniversityId", "{\"state\":1}")
        val main = AppRun.tile(AppRun.home(), 56)
        AppRun.runUntil("the student entries") { main.findViewById<View>(R.id.tv2).visibility == View.GONE }
        assertEquals(main.getString(R.string.stu_evaluation), main.findViewById<TextView>(R.id.tv3).text.toString())
        if (rows < 0) return main
        main.findViewById<View>(R.id.tv1).performClick()
        val lessons = AppRun.next(main) as StuLessonListActivity
        AppRun.runUntil("lessons") { lessons.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == rows }
        return lessons
    }

    @Test
    fun studentRatesALesson() {
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[{\"id\":41,\"courseOfflineName\":\"Maths\",\"courseOfflineTeacher\":\"Ms Lee\",\"classesEndTime\":${now - 3600000},\"createTime\":$now," +
            "\"dtoList\":[{\"id\":501,\"appraiseStatus\":0,\"projectJson\":\"${project("0", "", "").replace("Q1", "Q1 \\\\\\\"why\\\\\\\"")}\"}]}]}")
        gateway.answer("student-appraise/listByStudentId", "{\"list\":[{\"id\":42,\"courseOfflineName\":\"Physics\",\"courseOfflineTeacher\":\"Mr Wu\",\"createTime\":$now}],\"pages\":1,\"total\":1}")
        val lessons = studentLessons(2) as StuLessonListActivity
        val rv = list(lessons)
        assertEquals("Maths", text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_title))
        assertEquals("Physics", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tv_title))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(lessons) as EvaluationTeachDetailsActivity
        val qs = list(details)
        assertEquals(2, qs.adapter!!.itemCount)
        assertTrue(text(qs.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvTitle).contains("Q1"))
        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals("问卷尚未填写完成", toast())
        assertTrue(gateway.requests.none { it.path == "student-appraise/calculateStudentAppraiseScore" })
        gateway.answer("student-appraise/calculateStudentAppraiseScore", "null")
        qs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rdItem1).performClick()
        qs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rdItem2).performClick()
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        details.findViewById<View>(R.id.tvCommit).performClick()
        val body = JSONObject(gateway.await("student-appraise/calculateStudentAppraiseScore").body)
        assertEquals(501, body.getInt("id"))
        assertEquals(10, body.getInt("scoreSum"))
        val answered = JSONObject(body.getString("projectJson"))
        assertEquals("1", answered.getString("type"))
        assertEquals(listOf(1, 0), (0..1).map { answered.getJSONArray("title").getJSONObject(it).getInt("answer") })
        assertEquals("Q1 \"why\"", answered.getJSONArray("title").getJSONObject(0).getString("title"))
        AppRun.runUntil("the answer") { details.isFinishing }
        assertEquals("评教成功", toast())
    }

    @Test
    fun studentReadsPastRatings() {
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[]}")
        gateway.answer("student-appraise/listByStudentId", "{\"list\":[{\"id\":43,\"courseOfflineName\":\"History\",\"createTime\":$now," +
            "\"dtoList\":[{\"id\":601,\"appraiseStatus\":1,\"createTime\":$now,\"projectJson\":\"${project("1", "\\\"answer\\\":1,", "\\\"answer\\\":0,")}\"}]}," +
            "{\"id\":44,\"courseOfflineName\":\"Art\",\"createTime\":$now,\"dtoList\":[]}],\"pages\":1,\"total\":2}")
        val lessons = studentLessons(2) as StuLessonListActivity
        lessons.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val records = AppRun.next(lessons) as StuEvaluationTeachRecordActivity
        val req = gateway.requests.last { it.path == "student-appraise/listByStudentId" }
        assertEquals(1, JSONObject(req.body).getInt("appraiseStatus"))
        AppRun.runUntil("records") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        val rv = list(records)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("History", text(first, R.id.tv_title))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_time1).visibility)
        first.performClick()
        val details = AppRun.next(records) as EvaluationTeachDetailsActivity
        val row = list(details).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<android.widget.RadioButton>(R.id.rdItem1).isChecked)
        assertFalse(row.findViewById<View>(R.id.rdItem1).isEnabled)
        AppRun.runUntil("the answered count") { details.findViewById<TextView>(R.id.tvPro).text.toString() == "2/2" }
    }

    private val evaluations = "{\"list\":[{\"questionId\":71,\"studentId\":7,\"teacherId\":8,\"title\":\"Spring survey\",\"teacherName\":\"Ms Lee\",\"startTime\":$now,\"endTime\":${now + 86400000}}," +
        "{\"questionId\":72,\"studentId\":7,\"teacherId\":9,\"title\":\"Lab survey\",\"teacherName\":\"Mr Wu\",\"startTime\":$now,\"endTime\":${now + 86400000}}],\"total\":2}"

    /** Student: tile 56, Student evaluation; the activities screen once it shows two rows. */
    private fun studentEvaluations(state: Int = 1): StuEvaluationListActivity {
        gateway.answer("assess/assess-evaluation/question-app-list", evaluations)
        val main = studentLessons(-1)
        gateway.answer("student-appraise/getInstallByUniversityId", "{\"state\":$state}")
        main.findViewById<View>(R.id.tv3).performClick()
        val screen = AppRun.next(main) as StuEvaluationListActivity
        AppRun.runUntil("evaluations") { screen.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        return screen
    }

    @Test
    fun studentAnswersAnEvaluation() {
        val screen = studentEvaluations()
        assertEquals("universityId=1&pageNum=1&pageSize=20", gateway.requests.first { it.path == "assess/assess-evaluation/question-app-list" }.query)
        val rv = list(screen)
        assertEquals("Lab survey", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tvName))
        gateway.answer("assess/assess-evaluation/question-detail-app", "{\"title\":\"Spring survey\",\"teacherName\":\"Ms Lee\",\"depict\":\"\",\"itemList\":[" +
            "{\"coefficient\":2,\"depict\":\"\",\"maxScore\":10,\"name\":\"Clarity\",\"templateItemId\":1},{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Pace\",\"templateItemId\":2}]}")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(screen) as StuEvaluationDetailsActivity
        AppRun.runUntil("the questions") { details.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals("Spring survey", details.findViewById<TextView>(R.id.tvTitle).text.toString())
        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals(details.getString(R.string.问卷尚未填写完成), toast())
        val qs = list(details)
        listOf(80, 50).forEachIndexed { i, p -> qs.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<SeekBar>(R.id.proScore).progress = p }
        gateway.answer("assess/assess-evaluation/submit-question", "true", msg = "Submitted")
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        details.findViewById<View>(R.id.tvCommit).performClick()
        val r = gateway.await("assess/assess-evaluation/submit-question")
        assertEquals("questionId=71", r.query)
        val sent = JSONArray(r.body)
        assertEquals(listOf(16.0, 5.0), (0..1).map { sent.getJSONObject(it).getString("score").toDouble() })
        AppRun.runUntil("the answer") { details.isFinishing }
        assertEquals("Submitted", toast())
    }

    @Test
    fun studentReviewsDoneAndOverdueEvaluations() {
        val screen = studentEvaluations(state = 0)          // the school's evaluation switch is off
        assertEquals(View.GONE, list(screen).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnWrite).visibility)
        gateway.answer("assess/assess-evaluation/question-detail-app", "{\"title\":\"Spring survey\",\"teacherName\":\"Ms Lee\",\"depict\":\"\",\"itemList\":[" +
            "{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Clarity\",\"templateItemId\":1}]}")
        list(screen).findViewHolderForAdapterPosition(0)!!.itemView.performClick()   // opened anyway: its questions can't be scored
        val details = AppRun.next(screen) as StuEvaluationDetailsActivity
        AppRun.runUntil("the question") { details.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 1 }
        assertFalse(list(details).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SeekBar>(R.id.proScore).isEnabled)
        gateway.answer("assess/assess-evaluation/question-app-ok-list", evaluations.replace("\"startTime\"", "\"submitTime\":$now,\"startTime\""))
        gateway.answer("assess/assess-evaluation/question-app-no-list", "{\"list\":[{\"questionId\":73,\"title\":\"Autumn survey\",\"teacherName\":\"Ms Lee\"}],\"total\":1}")
        screen.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val records = AppRun.next(screen) as StuEvaluationRecordActivity
        AppRun.runUntil("done evaluations") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals("universityId=1&pageNum=1&pageSize=20", gateway.requests.first { it.path == "assess/assess-evaluation/question-app-ok-list" }.query)
        val done = list(records).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(text(done, R.id.tvContent).contains(records.getString(R.string.提交时间)))
        assertEquals(View.GONE, done.findViewById<View>(R.id.btnWrite).visibility)
        records.findViewById<android.widget.RadioButton>(R.id.rbOverdue).performClick()
        gateway.await("assess/assess-evaluation/question-app-no-list")
        AppRun.runUntil("overdue evaluations") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 1 }
        assertEquals("Autumn survey", text(list(records).findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvName))
        list(records).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = org.robolectric.Shadows.shadowOf(records).nextStartedActivity
        assertEquals(StuEvaluationDetailsActivity::class.java.name, intent.component!!.className)
        assertFalse(intent.getBooleanExtra("editable", true))
    }

    /** Teacher: tile 56, Lesson evaluation; the lessons screen once it shows two rows. */
    private fun teacherLessons(): TLessonlistActivity {
        AppRun.login(AppRun.TEACHER)
        gateway.answer("staff/8", "[]")
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"}]")
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[{\"id\":51,\"courseOfflineName\":\"Maths\",\"classesName\":\"Class A\",\"classesId\":3," +
            "\"classesEndTime\":${now - 3600000},\"createTime\":$now,\"appraiseCount\":3,\"appraiseTrueCount\":2}]}")
        gateway.answer("student-appraise/getBySelectStudentAppraiseDTO", "{\"list\":[{\"id\":52,\"courseOfflineName\":\"Physics\",\"classesName\":\"Class B\",\"classesId\":4," +
            "\"createTime\":${now - 3 * 86400000L},\"appraiseCount\":4,\"appraiseTrueCount\":1}],\"pages\":1,\"total\":1}")
        val main = AppRun.tile(AppRun.home(), 56)
        gateway.await("staff/8")
        main.findViewById<View>(R.id.tv1).performClick()
        val lessons = AppRun.next(main) as TLessonlistActivity
        AppRun.runUntil("lessons") { lessons.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        return lessons
    }

    @Test
    fun teacherReadsStudentsRatings() {
        val lessons = teacherLessons()
        val rv = list(lessons)
        assertEquals("Maths", text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvTitle))
        assertEquals("66 %", text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvRotate))
        assertEquals("Physics", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tvTitle))
        gateway.answer("student-appraise/listStudentAppraiseByStudentAppraiseRelationId", "[{\"id\":1,\"userName\":\"Ann\",\"appraiseStatus\":1,\"createTime\":$now}," +
            "{\"id\":2,\"userName\":\"Ben\",\"appraiseStatus\":0},{\"id\":3,\"userName\":\"Cat\",\"appraiseStatus\":2,\"createTime\":$now}]")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = AppRun.next(lessons) as EvaluationTeachInfoActivity
        assertEquals("studentAppraiseRelationId=51", gateway.await("student-appraise/listStudentAppraiseByStudentAppraiseRelationId").query)
        val done = AppRun.fragments(info).filterIsInstance<StuEvaluationTeachListFragment>()[0]
        AppRun.runUntil("rated students") { done.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        val rated = list(done.requireView())
        assertEquals(listOf("Ann", "Cat"), (0..1).map { text(rated.findViewHolderForAdapterPosition(it)!!.itemView, R.id.tvName) })
        assertEquals("Class A", text(rated.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvClass))
        info.findViewById<View>(R.id.rbRight).performClick()
        AppRun.runUntil("students still to rate") {
            AppRun.fragments(info).filterIsInstance<StuEvaluationTeachListFragment>().getOrNull(1)?.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 1
        }
    }

    @Test
    fun teacherRequestsEvaluationFeedback() {
        val lessons = teacherLessons()
        gateway.answer("student-appraise/getByClassesTimetable2", "{\"list\":[{\"id\":1,\"appraiseContent\":\"Too fast\"},{\"id\":2,\"appraiseContent\":\"Good examples\"}],\"total\":2}")
        gateway.answer("course/routing/studentAppraiseApplyFor/listByApp", "{\"list\":[{\"universityId\":1,\"startTime\":$now,\"endTime\":$now,\"applyForRemark\":\"Review\",\"remark\":\"\",\"createTime\":$now,\"examineTime\":0,\"state\":0,\"studentAppraiseApplyForId\":5}," +
            "{\"universityId\":1,\"startTime\":$now,\"endTime\":$now,\"applyForRemark\":\"Term\",\"remark\":\"ok\",\"createTime\":$now,\"examineTime\":$now,\"state\":1,\"studentAppraiseApplyForId\":6}],\"total\":2}")
        lessons.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val feedback = AppRun.next(lessons) as EvaluationFeedbackActivity
        val forms = AppRun.fragments(feedback).filterIsInstance<TEvaluationListFragment>().single()
        AppRun.runUntil("feedback forms") { forms.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        assertEquals(1, JSONObject(gateway.requests.first { it.path == "student-appraise/getByClassesTimetable2" }.body).getInt("universityId"))
        val formList = list(forms.requireView())
        assertEquals("Too fast", text(formList.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_text))
        forms.requireView().findViewById<android.widget.EditText>(R.id.edtSearch).setText("fast")
        AppRun.runUntil("the form search") { gateway.requests.count { it.path == "student-appraise/getByClassesTimetable2" } >= 2 }
        assertEquals("fast", JSONObject(gateway.requests.last { it.path == "student-appraise/getByClassesTimetable2" }.body).getString("name"))
        feedback.findViewById<View>(R.id.rbApply).performClick()
        AppRun.runUntil("applications") {
            AppRun.fragments(feedback).filterIsInstance<TEvaluationApplyFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2
        }
        val applyList = AppRun.fragments(feedback).filterIsInstance<TEvaluationApplyFragment>().single().requireView()
        applyList.findViewById<android.widget.EditText>(R.id.edtSearch).setText("Term")
        AppRun.runUntil("the search") { gateway.requests.count { it.path == "course/routing/studentAppraiseApplyFor/listByApp" } >= 2 }
        assertTrue(gateway.requests.last { it.path == "course/routing/studentAppraiseApplyFor/listByApp" }.query.contains("name=Term"))
        feedback.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val apply = AppRun.next(feedback) as ApplyEvaluationFeedbackActivity
        apply.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("请选择查看时间", toast())
        apply.findViewById<View>(R.id.tvTime).performClick()
        confirmPicker(apply) // start date
        AppRun.runMain(0)
        confirmPicker(apply) // end date
        AppRun.runMain(0)
        assertTrue(apply.findViewById<TextView>(R.id.tvTime).text.contains("~"))
        apply.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("请输入申请理由", toast())
        assertTrue(gateway.requests.none { it.path == "course/routing/studentAppraiseApplyFor/add" })
        gateway.answer("course/routing/studentAppraiseApplyFor/add", "null")
        apply.findViewById<android.widget.EditText>(R.id.edtInput).setText("Term review")
        apply.findViewById<View>(R.id.btnSubmit).performClick()
        val sent = JSONObject(gateway.await("course/routing/studentAppraiseApplyFor/add").body)
        assertEquals("Term review", sent.getString("applyForRemark"))
        assertEquals(1, sent.getInt("universityId"))
        assertTrue(sent.getLong("endTime") > sent.getLong("startTime"))
        AppRun.runUntil("the application sent") { apply.isFinishing }
    }

    /** Clicks confirm on the date picker now showing. */
    private fun confirmPicker(activity: android.app.Activity) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        fun find(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(R.string.confirm)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
    }

    /** Teacher 8 holding a staff post of [type] at North College: the evaluation hub. */
    private fun supervisorHub(type: Int): android.app.Activity {
        AppRun.login(AppRun.TEACHER)
        gateway.answer("staff/8", "[{\"id\":1,\"positionId\":2,\"positionName\":\"Supervisor\",\"relationId\":3,\"type\":$type,\"universityId\":1," +
            "\"universityName\":\"North College\",\"userId\":8,\"count\":0}]")
        val main = AppRun.tile(AppRun.home(), 56)
        val entry = if (type == 11) R.id.tv2 else R.id.tv4
        AppRun.runUntil("the supervisor entries") { main.findViewById<View>(if (type == 11) R.id.tv4 else R.id.tv2).visibility == View.GONE }
        assertEquals(View.VISIBLE, main.findViewById<View>(entry).visibility)
        return main
    }

    private fun record(id: Int, course: String, state: Int, reviewState: Int?, attachments: String = "") =
        "{\"id\":$id,\"courseOfflineName\":\"$course\",\"courseOfflineTeacher\":\"Ms Lee\",\"classesName\":\"Class A\",\"room\":\"R101\",\"weekNumber\":3,\"dayWeek\":2," +
            "\"timeDay\":1,\"timesName\":\"1-2\",\"appraiseTime\":$now,\"score\":90.0,\"state\":$state,\"reviewState\":$reviewState,\"attachments\":\"$attachments\"}"

    @Test
    fun supervisorReviewsPatrolEvaluations() {
        val main = supervisorHub(11)
        gateway.answer("supervisor-appraise/selectSupervisorAppraiseRelationPageListByUserId", "{\"list\":[${record(31, "Maths", 0, 1, "https://files.example/eval/board.jpg")},${record(32, "Physics", 1, 3)}],\"total\":2}")
        main.findViewById<View>(R.id.tv2).performClick()
        val screen = AppRun.next(main) as SupervisorEvaluationListActivity
        AppRun.runUntil("patrol evaluations") { screen.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertTrue(gateway.requests.first { it.path == "supervisor-appraise/selectSupervisorAppraiseRelationPageListByUserId" }.query.contains("universityId=1"))
        val rv = list(screen)
        assertEquals("Physics", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tvName))
        assertEquals(screen.getString(R.string.合格), text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tvState))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llItem).performClick()
        val edit = AppRun.next(screen) as EditEvaluationActivity
        assertTrue(edit.findViewById<TextView>(R.id.tvInfo).text.startsWith("Maths"))
        val score = edit.findViewById<com.norroza.online.edu.widget.LabelInputItem>(R.id.cvScore)
        assertEquals("90.0", score.value)
        assertEquals(edit.getString(R.string.normalExcellent), edit.findViewById<com.norroza.online.edu.widget.LabelInputItem>(R.id.cvResult).value)
        edit.findViewById<View>(R.id.btnEdit).performClick()
        score.value = "9x"
        edit.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(edit.getString(R.string.scoreException), toast())
        assertTrue(gateway.requests.none { it.path == "supervisor-appraise/updateSupervisorAppraiseRelation" })
        gateway.answer("supervisor-appraise/updateSupervisorAppraiseRelation", "null")
        score.value = "88.5"
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        edit.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("supervisor-appraise/updateSupervisorAppraiseRelation").body)
        assertEquals(31, sent.getInt("id"))
        assertEquals(1, sent.getInt("state"))
        assertEquals("88.5", sent.getString("score"))
        assertEquals(1, sent.getInt("reviewState"))
        // the photo already on the server stays with the record
        assertEquals("https://files.example/eval/board.jpg", sent.getString("attachments"))
        AppRun.runUntil("the answer") { toast() == edit.getString(R.string.提交成功) }
    }

    @Test
    fun teacherReadsTermTeachingEvaluations() {
        val main = supervisorHub(11)
        fun term(id: Int, name: String, review: Int) = "{\"id\":$id,\"appraiseTermId\":${id + 100},\"appraiseTermName\":\"$name\",\"appraiseTime\":$now,\"courseOfflineTeacher\":\"Ms Lee\"," +
            "\"createTime\":\"\",\"createUser\":1,\"phone\":\"\",\"remark\":\"\",\"reviewState\":$review,\"row\":1,\"score\":90,\"status\":1,\"termId\":7,\"universityId\":1,\"updateTime\":\"\",\"updateUser\":1,\"userId\":8}"
        gateway.answer("teacher-appraise/teachAppraise", "{\"list\":[${term(61, "Spring term", 0)},${term(62, "Autumn term", 3)}],\"total\":2}")
        main.findViewById<View>(R.id.tv3).performClick()
        val screen = AppRun.next(main) as TeachEvaluationListActivity
        AppRun.runUntil("term evaluations") { screen.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        val query = gateway.requests.first { it.path == "teacher-appraise/teachAppraise" }.query
        assertTrue(query, query.contains("universityId=1") && query.contains("userId=8"))
        val rv = list(screen)
        assertEquals("Autumn term", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tv_name))
        assertEquals(screen.getString(R.string.specialExcellent), text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_state))
        gateway.answer("teacher-appraise/teachAppraiseRecord", "{\"termName\":\"2026\",\"appraiseTermName\":\"Spring term\",\"stratTime\":$now,\"endTime\":$now,\"appraiseRecordDTOList\":[" +
            "{\"createTime\":$now,\"createUser\":1,\"remark\":\"Clear\",\"reviewState\":0,\"score\":95.0,\"teachAppraiseId\":61,\"userNmae\":\"Dean Wu\"}," +
            "{\"createTime\":$now,\"createUser\":2,\"remark\":\"\",\"reviewState\":1,\"score\":85.0,\"teachAppraiseId\":61,\"userNmae\":\"Dean Li\"}]}")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_item).performClick()
        val records = AppRun.next(screen) as EvaluationRecordsActivity
        assertEquals(listOf("appraiseTermId=161", "teachAppraiseId=61", "termId=7"), gateway.await("teacher-appraise/teachAppraiseRecord").query.split("&").sorted())
        AppRun.runUntil("the term's ratings") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertTrue(records.findViewById<TextView>(R.id.tvNum).text.endsWith("2026 > Spring term"))
        val first = list(records).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Dean Wu", text(first, R.id.tvName))
        assertTrue(text(first, R.id.tvMark).endsWith("\nClear"))
    }

    @Test
    fun supervisorRecordsALessonObservation() {
        val main = supervisorHub(13)
        gateway.answer("supervisor-appraise/selectSupervisorAppraiseRelationPageListByUniversityId", "{\"list\":[${record(33, "Maths", 0, null)},${record(34, "Physics", 1, 2)}],\"total\":2}")
        main.findViewById<View>(R.id.tv4).performClick()
        val screen = AppRun.next(main) as CreateEvaluationListActivity
        AppRun.runUntil("my observations") { screen.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals("Maths", text(list(screen).findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvName))
        screen.findViewById<View>(R.id.txt_right2).performClick()
        val create = AppRun.next(screen) as CreateEvaluationActivity
        create.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(create.getString(R.string.mustInputHint), toast())
        fun lesson(id: Int, name: String) = "{\"classesId\":3,\"classesName\":\"Class A\",\"courseOfflineId\":$id,\"courseOfflineName\":\"$name\",\"courseOfflineTeacher\":\"Ms Lee\"," +
            "\"dayWeek\":2,\"timeDay\":1,\"timesName\":\"1-2\",\"weekNumber\":3,\"startDayTime\":$now,\"endDayTime\":${now + 5400000},\"termId\":7,\"userId\":8," +
            "\"teachingBuilding\":\"B\",\"teachingBuildingNumber\":\"2\",\"schoolPlaceNumber\":\"101\",\"times\":1}"
        gateway.answer("classes-timetable/classesTimetableByName", "[${lesson(21, "Maths")},${lesson(22, "Physics")}]")
        create.findViewById<com.norroza.online.edu.widget.LabelInputItem>(R.id.cvTeacher).input.setText("Lee")
        create.findViewById<View>(R.id.tvQuery).performClick()
        val query = gateway.await("classes-timetable/classesTimetableByName").query
        assertTrue(query, query.contains("universityId=1") && query.contains("userName=Lee"))
        val pager = create.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpCourse)
        AppRun.runUntil("the lessons") { pager.adapter?.count == 2 && pager.childCount == 2 }
        val physics = (0 until pager.childCount).map { pager.getChildAt(it) }.single { text(it, R.id.tvTitle) == "Physics" }
        physics.findViewById<View>(R.id.rlPArent).performClick()
        create.findViewById<com.norroza.online.edu.widget.LabelInputItem>(R.id.cvScore).input.setText("92")
        create.findViewById<View>(R.id.cvResult).performClick()
        val pop = org.robolectric.Shadows.shadowOf(AppRun.app).latestPopupWindow
        val options = measured(pop.contentView.findViewById(R.id.rv_pop_list_title))
        options.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(create.getString(R.string.secondExcellent), create.findViewById<com.norroza.online.edu.widget.LabelInputItem>(R.id.cvResult).value)
        gateway.answer("supervisor-appraise/insertSupervisorAppraiseRelation", "null")
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        create.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("supervisor-appraise/insertSupervisorAppraiseRelation").body)
        assertEquals("Physics", sent.getString("courseOfflineName"))
        assertEquals("92", sent.getString("score"))
        assertEquals(2, sent.getInt("reviewState"))
        assertEquals(1, sent.getInt("state"))
        assertEquals(1, sent.getInt("universityId"))
        AppRun.runUntil("the answer") { toast() == create.getString(R.string.提交成功) }
    }

    @Test
    fun lessonRecordsWaitForTheSchools() {
        gateway.answer("university/findStudentUniversityList", "null", code = 500, msg = "Server said no")
        AppRun.login(AppRun.STUDENT)
        gateway.answer("staff/7", "[]")
        val main = AppRun.tile(AppRun.home(), 56)
        main.findViewById<View>(R.id.tv1).performClick()
        val lessons = AppRun.next(main) as StuLessonListActivity
        AppRun.runUntil("the failure shown") { toast() == "Server said no" }
        lessons.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        assertEquals("未获取到学校信息", toast())
        assertEquals(null, org.robolectric.Shadows.shadowOf(lessons).peekNextStartedActivity())
        assertTrue(gateway.requests.none { it.path.startsWith("student-appraise/") })
    }

    @Test
    fun evaluationWithEveryItemAtTheTopScoreIsRefused() {
        val screen = studentEvaluations()
        gateway.answer("assess/assess-evaluation/question-detail-app", "{\"title\":\"Spring survey\",\"teacherName\":\"Ms Lee\",\"depict\":\"\",\"itemList\":[" +
            "{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Clarity\",\"templateItemId\":1},{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Pace\",\"templateItemId\":2}]}")
        list(screen).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(screen) as StuEvaluationDetailsActivity
        AppRun.runUntil("the questions") { details.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        val qs = list(details)
        (0..1).forEach { qs.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<SeekBar>(R.id.proScore).progress = 100 }
        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals(details.getString(R.string.评教项不能全部为最高分), toast())
        AppRun.runMain(500)
        assertTrue(gateway.requests.none { it.path == "assess/assess-evaluation/submit-question" })
    }
}
