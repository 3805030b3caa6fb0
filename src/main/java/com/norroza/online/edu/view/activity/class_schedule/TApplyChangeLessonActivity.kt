/*
 * Lets a user pick a school, then a source lesson and a target slot, give a reason, and submit a
 * lesson-change request as JSON. Loading runs as a chain: init calls getSchool, a non-empty school
 * list leads to setSchool, and that fetches the term for the selected school. Lessons are chosen
 * in TChoiceLessonActivity and come back through onActivityResult, which sets weekNum1 or weekNum2
 * and then calls setUI1 or setUI2 to store and render the cell. setVisibly enables confirm only
 * when both week numbers are set and a reason is typed. The confirm dialog leads to apply, which
 * posts the request and opens the record list.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.class_schedule.TSchoolTerm
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import org.json.JSONObject
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils
import unnamed.txtRes

class TApplyChangeLessonActivity : UIActivity() {
    /**
     * Source and target cells, set only through setUI1 and setUI2 from picker results; apply reads
     * both to build the request body.
     */
    private var lesson1: TableCell? = null
    private var lesson2: TableCell? = null
    /**
     * Index into schools, changed only by the picker in showSchools; every read assumes schools is
     * non-empty.
     */
    private var schoolPos = 0
    /**
     * Filled by getSchoolTerm for the current school. The source picker refuses to open while it
     * is null, and its id is sent as termId.
     */
    private var term: TSchoolTerm? = null
    private val tag = javaClass.name
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * source pick from the target pick.
     */
    private val RESULT1 = 273
    private val RESULT2 = 274
    private val schools = ArrayList<TableSchool>()
    /**
     * -1 means no selection. Each is set from the result bundle before the matching setUI call,
     * and setVisibly treats -1 as unselected.
     */
    private var weekNum1 = -1
    private var weekNum2 = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_apply_change_lesson)
        init()
    }

    private fun init() {
        intent.extras
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.apply_change_lesson),this)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.applyRecord)
        // The record list is scoped to the selected school's id, so it cannot open until schools
        // has loaded.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            if (schools.isEmpty()) {
                ToastUtils.showResToast(R.string.未获取到学校组织信息)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("schoolId", schools[schoolPos].id)
            startActivity(TChangeLessonRecordActivity::class.java, bundle)
        }
        // Until setSchool replaces this listener with the picker, a tap only reports missing
        // school data.
        findViewById<TextView>(R.id.tvSelect).setOnClickListener {
            if (schools.isEmpty()) {
                ToastUtils.showResToast(R.string.未获取到学校组织信息)
                return@setOnClickListener
            }
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            if (lesson1 == null || lesson2 == null) {
                ToastUtils.showResToast(R.string.请选择调课课程)
                return@setOnClickListener
            }
            showConfirm()
        }
        // Type 1 opens the picker for the source lesson, which needs both the school id and the
        // loaded term id.
        findViewById<TextView>(R.id.ivAdd1).setOnClickListener {
            if (schools.isEmpty() || term == null) {
                ToastUtils.showResToast(R.string.未获取到学校组织信息)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("schoolId", schools[schoolPos].id)
            bundle.putInt("type", 1)
            bundle.putInt("termId", term!!.id)
            startActivityForResult(TChoiceLessonActivity::class.java, bundle, RESULT1)
        }
        // Type 2 opens the target picker and passes the source's week and the source cell as JSON,
        // so it requires lesson1 first.
        findViewById<TextView>(R.id.ivAdd2).setOnClickListener {
            if (lesson1 == null) {
                ToastUtils.showResToast(R.string.请选择调课课程)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("schoolId", schools[schoolPos].id)
            bundle.putInt("type", 2)
            bundle.putInt("termId", term!!.id)
            bundle.putInt("weekNum", weekNum1)
            bundle.putString("lesson1", GsonUtil.toJson(lesson1))
            startActivityForResult(TChoiceLessonActivity::class.java, bundle, RESULT2)
        }
        // Removing the source also resets the target, because the target was picked against
        // lesson1 and weekNum1.
        findViewById<ImageView>(R.id.ivDel1).setOnClickListener {
            setUI1(null)
            setUI2(null)
        }
        findViewById<ImageView>(R.id.ivDel2).setOnClickListener {
            setUI2(null)
        }
        // Every edit to the reason re-runs the confirm gating in setVisibly.
        findViewById<EditText>(R.id.edvReason).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setVisibly()
            }

        })

        // Starts the school, then term, loading chain that the pickers depend on.
        getSchool()
    }

    /**
     * Stores tb as lesson1. Null resets weekNum1 to -1 and restores the large "+" placeholder;
     * otherwise the cell is rendered as text, so weekNum1 must already hold the picked week.
     */
    private fun setUI1(tb: TableCell?) {
        lesson1 = tb
        if (tb == null || lesson1 == null) {
            weekNum1 = -1
            findViewById<TextView>(R.id.ivAdd1).textSize = 40f
            findViewById<TextView>(R.id.ivAdd1).text = "+"
            findViewById<TextView>(R.id.ivAdd1).setTextColor(resources.getColor(R.color.lineColor))
            findViewById<TextView>(R.id.ivAdd1).setBackgroundResource(R.drawable.round_view_bg)
            findViewById<ImageView>(R.id.ivDel1).visibility = View.GONE
        } else {
            val buffer = StringBuffer()
            // For example, weekNum1 = 3, dayWeek = 2 and period = 1 give the week label for 3,
            // then "+", the R.string.周二 label, a space, and the R.string.上午 label followed by
            // wrPeriodName.
            buffer.append("${getString(R.string.周次值, weekNum1)}+")
            // dayWeek values 1 to 6 map to their own labels, and any other value falls through to
            // R.string.周日.
            buffer.append(
                "${
                    when (lesson1!!.dayWeek) {
                        1 -> getString(R.string.周一)
                        2 -> getString(R.string.周二)
                        3 -> getString(R.string.周三)
                        4 -> getString(R.string.周四)
                        5 -> getString(R.string.周五)
                        6 -> getString(R.string.周六)
                        else -> getString(R.string.周日)
                    }
                } "
            )
            // period values 0 to 4 map to their own labels, and any other value falls through to
            // R.string.晚上.
            buffer.append(
                "${
                    when (lesson1!!.period) {
                        0 -> getString(R.string.早上)
                        1 -> getString(R.string.上午)
                        2 -> getString(R.string.中午)
                        3 -> getString(R.string.下午)
                        4 -> getString(R.string.傍晚)
                        else -> getString(R.string.晚上)
                    }
                }${lesson1!!.wrPeriodName} \n"
            )
            buffer.append("${lesson1?.courseTableDTO?.className}\n")
            buffer.append("${lesson1?.courseTableDTO?.courseOfflineName}\n")
            buffer.append("${lesson1?.courseTableDTO?.teacherName}")
            findViewById<TextView>(R.id.ivAdd1).text = buffer.toString()
            findViewById<TextView>(R.id.ivAdd1).textSize = 13f
            // A green background marks the source card, and setUI2 uses a blue one for the target.
            findViewById<TextView>(R.id.ivAdd1).setBackgroundResource(R.drawable.round5_green_bg)
            findViewById<TextView>(R.id.ivAdd1).setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.ivDel1).visibility = View.VISIBLE
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun setUI2(tb: TableCell?) {
        // Null resets weekNum2 and the placeholder and hides the delete icon; only a non-null cell
        // is stored into lesson2.
        if (tb == null) {
            weekNum2 = -1
            findViewById<TextView>(R.id.ivAdd2).setTextColor(resources.getColor(R.color.lineColor))
            findViewById<TextView>(R.id.ivAdd2).setBackgroundResource(R.drawable.round_view_bg)
            findViewById<TextView>(R.id.ivAdd2).textSize = 40f
            findViewById<TextView>(R.id.ivAdd2).text = "+"
            findViewById<ImageView>(R.id.ivDel2).visibility = View.GONE
        } else {
            lesson2 = tb
            val buffer = StringBuffer()
            buffer.append("${getString(R.string.周次值, weekNum2)}+")
            buffer.append(
                "${
                    when (tb.dayWeek) {
                        1 -> getString(R.string.周一)
                        2 -> getString(R.string.周二)
                        3 -> getString(R.string.周三)
                        4 -> getString(R.string.周四)
                        5 -> getString(R.string.周五)
                        6 -> getString(R.string.周六)
                        else -> getString(R.string.周日)
                    }
                } " + "${
                    when (tb.period) {
                        0 -> getString(R.string.早上)
                        1 -> getString(R.string.上午)
                        2 -> getString(R.string.中午)
                        3 -> getString(R.string.下午)
                        4 -> getString(R.string.傍晚)
                        else -> getString(R.string.晚上)
                    }
                }${lesson2?.wrPeriodName} \n"
            )
            // A target cell without courseTableDTO shows the R.string.无课 label instead of class,
            // course and teacher lines.
            if (tb.courseTableDTO != null) {
                buffer.append("${lesson1?.courseTableDTO?.className}\n")
                buffer.append("${lesson2?.courseTableDTO?.courseOfflineName}\n")
                buffer.append("${lesson2?.courseTableDTO?.teacherName}")
            } else {
                buffer.append(getString(R.string.无课))
            }

            findViewById<TextView>(R.id.ivAdd2).text = buffer.toString()
            findViewById<TextView>(R.id.ivAdd2).textSize = 13f
            findViewById<TextView>(R.id.ivAdd2).setBackgroundResource(R.drawable.round5_blue_bg)
            findViewById<TextView>(R.id.ivAdd2).setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.ivDel2).visibility = View.VISIBLE
        }
        // Re-evaluates the confirm button after every target change, including the reset done by
        // either delete button.
        setVisibly()
    }

    /**
     * Confirm is enabled only when both week numbers are above -1 and the trimmed reason is
     * non-empty. For example, weekNum1 = 3 and weekNum2 = -1 leave it disabled whatever the reason
     * says. The icon follows the button's enabled state.
     */
    private fun setVisibly() {
        findViewById<Button>(R.id.btnConfirm).isEnabled =
            weekNum1 > -1 && weekNum2 > -1 && findViewById<EditText>(R.id.edvReason).text.toString().trim()
                .isNotEmpty()
        findViewById<ImageView>(R.id.ivChange).setImageResource(
            if (findViewById<Button>(R.id.btnConfirm).isEnabled)
                R.mipmap.btn_change_lesson else R.mipmap.change_lesson1
        )
    }

    /**
     * Shows loading and fetches the school list. The spinner is dismissed here only on failure or
     * an empty list; otherwise the term request dismisses it.
     */
    private fun getSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_SCHOOLS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The list is cleared before it is filled, so a repeated load replaces entries
                // instead of appending to them.
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool::class.java))
                if (schools.size > 0) {
                    setSchool()
                } else {
                    ToastUtils.showResToast(R.string.未获取到学校组织信息)
                    dismissLoading()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * Fetches the term for the selected school, sending its id as universityId, and closes the
     * loading that getSchool opened.
     */
    private fun getSchoolTerm() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_SCHOOL_TERM,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Overwrites any earlier term, so changing the school also changes the termId
                    // sent to the pickers.
                    term = GsonUtil.fromJson(resp?.data, TSchoolTerm::class.java) as TSchoolTerm
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id)
        )
    }

    /**
     * Only the button at position 1 submits; any other button just closes the dialog.
     */
    private fun showConfirm() {
        val message = getString(R.string.是否提交调课申请)
        val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title), message)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(dv: View, position: Int) {
                dlg.dismiss()
                if (position == 1) {
                    apply()
                }
            }

        })
        dlg.show(supportFragmentManager, tag)

    }

    /**
     * Builds the request body from lesson1, lesson2, both week numbers and the trimmed reason,
     * then posts it as JSON.
     */
    private fun apply(){
        showLoading(tag)
        val json = JSONObject()
        lesson1?.let {
            // The source date comes from courseTableDTO.startTime, while the target date below
            // comes from dateStr.
            json.put("sourceClassTimetableId", it.courseTableDTO?.id)
            json.put("sourceDate", it.courseTableDTO?.startTime)
            json.put("sourceDay", it.dayWeek)
            json.put("sourceWeek", weekNum1)
            json.put("sourceTeacherName",it.courseTableDTO?.teacherName)
            json.put("sourceWRPeriodId", it.wrPeriodId)
            json.put("sourceSection", it.times)
            json.put("sourceTimeDay", it.period)//上课时段 早上 上午 中午 下午 傍晚 晚上
        }
        lesson2?.let {
            json.put("targetTimeDay", it.period)
            // Timetable id, teacher and date are sent for the target only when wrPeriodId > 0 and
            // a courseTableDTO exists; the slot position fields are always sent.
            if (it.wrPeriodId > 0 && it.courseTableDTO != null) {//有课
                json.put("targetClassTimetableId", it.courseTableDTO?.id)
                json.put("targetTeacherName",it.courseTableDTO?.teacherName)
                json.put("targetDate", it.courseTableDTO?.dateStr)
            }
            json.put("targetWRPeriodId", it.wrPeriodId)
            json.put("targetDay", it.dayWeek)
            json.put("targetSection", it.times)
            json.put("targetWeek", weekNum2)
        }
        // Trimmed the same way as in setVisibly, so the value sent is the one that enabled the
        // button.
        json.put("reason",findViewById<EditText>(R.id.edvReason).text.toString().trim())
        OkHttpUtil.getInstance().requestPostJson(Api().APPLY_CHANGE_LESSON,tag,
            object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.提交成功)
                    dismissLoading()
                    // On success the record list opens and this screen finishes.
                    toDetail()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            },getToken(),json.toString())
    }

    /**
     * Names are added in the same order as schools, so the picked index options1 can be used
     * directly as schoolPos.
     */
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val names = ArrayList<String>()
            for (c in schools) {
                names.add(c.name)
            }
            DateUtils.showList(this, names, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Picking the school already selected does nothing and sends no new term
                    // request.
                    if (schoolPos != options1) {
                        schoolPos = options1
                        setSchool()
                    }
                }
            })
        }
    }

    /**
     * Shows the selected school's name, swaps the tvSelect listener for the picker, and loads that
     * school's term.
     */
    private fun setSchool() {
        (findViewById<TextView>(R.id.tvSelect)).text = schools[schoolPos].name
        findViewById<TextView>(R.id.tvSelect).setOnClickListener { showSchools() }
        // The selector is visible only when there is more than one school to choose from.
        findViewById<TextView>(R.id.tvSelect).visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        getSchoolTerm()
    }

    /**
     * Opens the record list with an empty bundle and finishes, so Back does not return to the
     * submitted form.
     */
    private fun toDetail() {
        val bundle = Bundle()
        startActivity(TChangeLessonRecordActivity::class.java, bundle)
        finish()
    }

    /**
     * Only RESULT_OK results are handled. For each pick, the week is read before the cell so that
     * the rendered label uses the new week. Bundle.getInt returns 0 when "weekNum" is missing, and
     * 0 still counts as selected in setVisibly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT1 && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    weekNum1 = bundle.getInt("weekNum")
                    val bean = GsonUtil.fromJson(bundle.getString("obj"), TableCell::class.java) as TableCell
                    setUI1(bean)
                }
            }
            if (requestCode == RESULT2 && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    weekNum2 = bundle.getInt("weekNum")
                    val bean = GsonUtil.fromJson(bundle.getString("obj"), TableCell::class.java) as TableCell
                    setUI2(bean)
                }
            }
        }
    }
}
