/*
 * Shows one discipline record read-only. init() sets the title, then starts getInfo with the "id"
 * extra (default -1) and stores the "isInstructor" flag. The response is parsed into
 * DisciplineInfo, and showInView appends one labelled row per field to llContent.
 */
package com.norroza.online.edu.view.activity.discipline

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.morality_discipline.DisciplineInfo
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DateUtils
import unnamed.ToastUtils

class DisciplineDetailsActivity : UIActivity() {
    private val tag = this@DisciplineDetailsActivity.javaClass.name
    /**
     * When true, showInView adds the reporting-teacher row. It is assigned just after getInfo is
     * started and is read only when the response is drawn.
     */
    private var isInstructor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_details)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.disciplineDetails), this)
        intent.extras?.apply {
            getInfo(getInt("id", -1))
            isInstructor = getBoolean("isInstructor")
        }
    }


    @SuppressLint("SetTextI18n")
    private fun showInView(details: DisciplineInfo) {
        // A type of 1 shows the attendance label; any other value shows the classroom label.
        findViewById<TextView>(R.id.tvType).text = "${getString(R.string.违纪类型)}：${if (details.type == 1) getString(R.string.attDiscipline) else getString(R.string.classroomDiscipline)}"
        // Rows are appended without clearing llContent, so each successful response adds a full
        // set.
        findViewById<LinearLayout>(R.id.llContent).apply {
            // createTime is formatted from milliseconds, while violateTime is shown exactly as the
            // server sent it.
            addView(inflaterView(getString(R.string.填报时间) + "：${DateUtils.formatMillisString(details.createTime, "yyyy/MM/dd HH:mm")}"))
            addView(inflaterView(getString(R.string.disciplineTime) + "：${details.violateTime}"))
            addView(inflaterView(getString(R.string.违纪情节) + "：${details.violatePlot}"))
            addView(inflaterView(getString(R.string.disciplineDesc) + "：${details.descr}"))
            addView(inflaterView(getString(R.string.dealOpinion) + "：${details.handlingOpinions}"))
            if (isInstructor) addView(inflaterView(getString(R.string.填报教师) + "：${details.reportName}"))
            addView(inflaterView(getString(R.string.disciplineLesson) + "：${details.course}"))
        }
    }

    private fun inflaterView(content: String): View {
        return LayoutInflaterUtils.inflateNormalContent(this, content)
    }

    /**
     * 获取课堂违纪详情
     */
    private fun getInfo(id: Int) {
        showLoading(this.tag)
        // The id is sent twice: at the end of the URL and as the classroomDisciplineId parameter.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_DISCIPLINE_DETAILS + "$id", "$tag", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val bean = GsonUtil.fromJson(resp?.data, DisciplineInfo::class.java) as DisciplineInfo
                showInView(bean)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("classroomDisciplineId", id))
    }
}
