/*
 * Collects one discipline record for a student and posts it to the server. On start, the intent
 * extras fill the student rows and a lookup of the student's administrative class begins; its
 * answer redraws those rows. The type comes back from DisciplineSearchActivity through
 * onActivityResult into typeStr, the time from a date-time picker, and the rest from text fields.
 * The confirm button runs check(), which validates the fields in order, builds a JSON body and
 * hands it to commit(). The button stays disabled from a passed validation until the post fails or
 * the screen closes.
 */
package com.norroza.online.edu.view.activity.discipline

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DateUtils
import unnamed.KeyboardUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

import org.json.JSONObject

import java.util.Calendar
import java.util.Date

/**
 * Form for filing a discipline record about one student. The student's details and ids come from
 * the intent extras "userName", "className", "phone", "number", "classId", "userId" and
 * "schoolId"; the administrative class is asked of the server by "userId".
 */
class CommitDisciplineActivity : UIActivity() {
    /**
     * Class name, used as the loading-dialog tag and as the request tag for both network calls.
     */
    private val tag = this@CommitDisciplineActivity.javaClass.name
    /**
     * Request code for the type search; onActivityResult ignores results carrying any other code.
     */
    private val SEARCH_REQ = 0x110
    /**
     * Starts at -1 and takes the first class id returned by checkStuClass; it stays -1 when the
     * list is empty or the call fails.
     */
    private var adminClsId = -1
    /**
     * Chosen type name; empty means none chosen, which check() rejects. Set in onActivityResult
     * and cleared when the tab changes.
     */
    private var typeStr = ""
    private var typePos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commit_discipline)
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        // Both calls need the extras, so without them no student rows are shown and no class
        // lookup runs.
        intent.extras?.let { showInView(it); checkStuClass(it) }
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.disciplineManage), this)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            check()
        }
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener {
            // Forwards all incoming extras to the search screen; throws if the activity was
            // started without extras.
            val b = intent.extras!!
            startActivityForResult(DisciplineSearchActivity::class.java, b, SEARCH_REQ)
        }
        findViewById<TextView>(R.id.tvTime).setOnClickListener {
            // Closes the soft keyboard tied to the lesson field before the picker is shown.
            KeyboardUtil.hideKeyboard(this, findViewById<ClearEditText>(R.id.edvLesson))
            showPicker()
        }
        // Switching tab clears the opinion, description and chosen type.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, _ ->
            findViewById<ClearEditText>(R.id.edvOpinion).setText("")
            findViewById<ClearEditText>(R.id.edvDesc).setText("")
            findViewById<TextView>(R.id.tvType).text = ""
            // Clearing typeStr as well as the label makes check() refuse to submit until a type is
            // picked again under the new tab.
            typeStr = ""
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showInView(it: Bundle) {
        findViewById<TextView>(R.id.tvName).text = getString(R.string.name) + "：" + it.getString("userName")
        findViewById<LinearLayout>(R.id.llContent).apply {
            // Runs once with the intent extras and again after checkStuClass adds adminClassName;
            // clearing first keeps the second call from appending a duplicate set of rows.
            removeAllViews()
            addView(LayoutInflaterUtils.inflateNormalContent(this@CommitDisciplineActivity, getString(R.string.所在班级) + "：" + it.getString("className")))
            addView(LayoutInflaterUtils.inflateNormalContent(this@CommitDisciplineActivity, getString(R.string.contactPhone) + "：" + it.getString("phone")))
            addView(LayoutInflaterUtils.inflateNormalContent(this@CommitDisciplineActivity, getString(R.string.stuNum) + "：" + it.getString("number")))
            // The default "" leaves this value blank until the class lookup supplies a name.
            addView(LayoutInflaterUtils.inflateNormalContent(this@CommitDisciplineActivity, getString(R.string.行政归属班级) + "：" + it.getString("adminClassName", "")))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun check() {
        // Fields are checked in the order type, lesson, time, description, opinion; the first one
        // that is empty after trimming shows a toast naming it and stops.
        if (typeStr.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + " " + getString(R.string.违纪情节))
            return
        }
        val lessonStr = findViewById<ClearEditText>(R.id.edvLesson).text.toString().trim()
        if (lessonStr.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + " " + getString(R.string.disciplineLesson))
            return
        }
        val timeStr = findViewById<TextView>(R.id.tvTime).text.toString().trim()
        if (timeStr.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + " " + getString(R.string.disciplineTime))
            return
        }
        val descStr = findViewById<ClearEditText>(R.id.edvDesc).text.toString().trim()
        if (descStr.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + " " + getString(R.string.disciplineDesc))
            return
        }
        val opStr = findViewById<ClearEditText>(R.id.edvOpinion).text.toString().trim()
        if (opStr.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + " " + getString(R.string.dealOpinion))
            return
        }
        // Disabled before posting so repeated taps cannot send the record twice; commit re-enables
        // it only on failure.
        findViewById<Button>(R.id.btnConfirm).isEnabled = false
        val js = JSONObject().apply {
            // The same classId extra fills both the disposing and the reporting class id; a
            // missing key reads as 0 from Bundle.getInt.
            put("disposeClassesId", intent?.extras?.getInt("classId"))
            put("reportClassesId", intent?.extras?.getInt("classId"))
            put("descr", descStr)
            put("violatePlot", typeStr)
            put("handlingOpinions", opStr)
            // rd1 checked gives type 1; any other state, including no button checked, gives 2.
            put("type", if (findViewById<RadioButton>(R.id.rd1).isChecked) 1 else 2)
            put("userId", intent?.extras?.getInt("userId"))
            // The picker writes "yyyy-MM-dd HH:mm", so seconds are appended: a label ending in
            // 14:30 is sent as 14:30:00.
            put("violateTime", "${timeStr}:00")
            put("course", lessonStr)
            put("universityId", intent?.extras?.getInt("schoolId"))
        }
        commit(js)
    }

    /**
     * 检查学生的行政班级
     */
    private fun checkStuClass(bundle: Bundle) {
        showLoading(this.tag)
        // Queries by the student's "userId" extra, sent as studentUserId with the session token.
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_CLASS_STUDENT, "$tag", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data, ResTeachClass.TeachClass().javaClass)
                // Only the first returned class is used; an empty list leaves adminClsId at -1 and
                // the rows unchanged.
                list.takeIf { it.isNotEmpty() }?.apply {
                    adminClsId = first().id
                    // The name is put into the bundle so the redrawn rows show it.
                    bundle.putString("adminClassName", first().name)
                    showInView(bundle)
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("studentUserId", bundle.getInt("userId")))
    }

    /**
     * 提交
     */
    private fun commit(js: JSONObject) {
        showLoading(this.tag)
        OkHttpUtil.getInstance().requestPostJson(Api().COMMIT_DISCIPLINE, "$tag", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.提交成功)
                dismissLoading()
                // After the success toast the screen closes through finishAtTime(500); the button
                // stays disabled in the meantime.
                finishAtTime(500)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                // Re-enabled so the user can retry after the failure message.
                findViewById<Button>(R.id.btnConfirm).isEnabled = true
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), js.toString())
    }

    private fun showPicker() {
        // Date.year counts from 1900, so the range starts on January 1 of the previous year.
        val start = Calendar.getInstance().apply { set(Date().year + 1900 - 1, 0, 1) }
        val end = Calendar.getInstance().apply { set(Date().year + 1900 + 1, 12, 31) }
        PickerFactory.buildFullDateTimePicker(this, start, end,
                object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // This is the format that check() extends with ":00" before sending.
                        findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    }

                }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the type search is applied; cancelling keeps the previous type.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_REQ) {
            findViewById<TextView>(R.id.tvType).text = data?.extras?.getString("name")
            // Label and typeStr both come from the same "name" extra, so the value shown is the
            // value sent.
            typeStr = data?.extras?.getString("name").toString()
            // Position defaults to 0 when "pos" is absent.
            typePos = data?.extras?.getInt("pos", 0)!!
        }
    }
}
