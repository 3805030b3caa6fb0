/*
 * Shows one assessment result. It reads an id from the launching intent, fetches the result over
 * HTTP, then fills a period label, a score banner whose background depends on the score band, and
 * a list of assessment modules. When difType is 1, a two-tab radio group splits the modules by
 * siftType 1 and 2, and switching tabs rebuilds the list adapter. Tapping a module opens
 * ExamineTreeActivity with the result id and the tapped position, plus the siftType when the tabs
 * are in use.
 */
package com.norroza.online.edu.view.activity.examine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ExamineObj
import com.norroza.online.edu.common.adapter.examine.ExamineMainAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.show

class ExamineDetailsActivity:UIActivity() {

    /**
     * The same string keys both the loading indicator and the HTTP request.
     */
    private val tag = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_examine_details)
        init()
    }

    private fun init() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.examineDetails),this)
        val extras = intent.extras
        if (extras!=null){
            // A missing "id" sends -1 as assessResultId; with no extras at all, no request is made
            // and the screen stays empty.
            getInfo(extras.getLong("id",-1))
        }
    }
    @SuppressLint("SetTextI18n")
    private fun showInView(details: ExamineObj) {
        val tvTime = findViewById<TextView>(R.id.tvTime)
        tvTime.text = details.periodRange
        val tvTotal = findViewById<TextView>(R.id.tvTotal)
        // The score appears both in the full sentence and as the separate highlighted substring,
        // so both parts must build it the same way.
        tvTotal.text = TextStyleUtils.highlightText("此次考核总分："+details.assessResultResp.compositeScore+"分",details.assessResultResp.compositeScore.toString()+"分","#FFFFFF",1.2f)

        val rgTab = findViewById<RadioGroup>(R.id.rgTab)
        // Tabbed mode is chosen later by reading the visibility this call leaves on rgTab.
        rgTab.show(details.difType == 1)

        //判断分数显示颜色
        if (details.assessResultResp.compositeScore >= 0 && details.assessResultResp.compositeScore <= 50){
            findViewById<TextView>(R.id.tvTotal).setBackgroundResource(R.drawable.examine_green_bg)
        }else if (details.assessResultResp.compositeScore < 0){
            findViewById<TextView>(R.id.tvTotal).setBackgroundResource(R.drawable.examine_err_bg)
        }else{
            findViewById<TextView>(R.id.tvTotal).setBackgroundResource(R.drawable.examine_blue_bg)
        }

        if (findViewById<RadioGroup>(R.id.rgTab).visibility == View.VISIBLE){
            //设置毕业班和非毕业班总分
            findViewById<RadioButton>(R.id.rd1).text = getString(R.string.毕业班) + "(${details.assessModuleBaseResp.filter { t -> t.siftType == 1 }.map { t -> t.totalScore }.sum()}分)"
            findViewById<RadioButton>(R.id.rd2).text = getString(R.string.非毕业班) + "(${details.assessModuleBaseResp.filter { t -> t.siftType == 2 }.map { t -> t.totalScore }.sum()}分)"

            findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, i ->
                if (i==findViewById<RadioButton>(R.id.rd1).id){
                    setAdapter(details.assessModuleBaseResp.filter { t -> t.siftType == 1 },details.assessResultResp.id)
                }else{
                    setAdapter(details.assessModuleBaseResp.filter { t -> t.siftType == 2 },details.assessResultResp.id)
                }
            }
            // The first list is set directly with type 1, because the listener only reacts to
            // later check changes.
            setAdapter(details.assessModuleBaseResp.filter { t -> t.siftType == 1 },details.assessResultResp.id)

        }else{
            setAdapter(details.assessModuleBaseResp,details.assessResultResp.id)
        }

    }

    /**
     * Each call builds a new adapter and replaces the one on rvList; resultId is captured for the
     * click handler.
     */
    internal fun setAdapter(data:List<ExamineObj.AssessModuleBaseRespBean>,resultId: Long){
        val examineMainAdapter = ExamineMainAdapter(data)
        examineMainAdapter.setOnItemClickListener(object :ExamineMainAdapter.MainClickListener{
            override fun onItemClicked(pos: Int, bean: ExamineObj.AssessModuleBaseRespBean) {
                val bundle = Bundle()
                bundle.putLong("id", resultId)
                // pos is the index within the list passed in, which is the filtered list when the
                // tabs are in use.
                bundle.putInt("pos",pos)
                if (findViewById<RadioGroup>(R.id.rgTab).visibility == View.VISIBLE) bundle.putInt("type",bean.siftType)
                startActivity(ExamineTreeActivity().javaClass,bundle)
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.rvList)
        recyclerView.adapter = examineMainAdapter
    }

    private fun getInfo(l: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().EXAMINE_DETAILS,
            tag,
            object :NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // The JSON in resp.data is parsed into ExamineObj, and the view is filled
                    // before the loading indicator is hidden.
                    val data = GsonUtil.fromJson(resp?.data,ExamineObj().javaClass) as ExamineObj
                    showInView(data)
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure only the message is shown and loading is hidden; the view is left
                    // unfilled.
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            },getToken(),
            Param("assessResultId",l)
        )
    }
}
