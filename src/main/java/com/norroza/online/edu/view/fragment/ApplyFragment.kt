/*
 * Shows, for one class, a year picker, a student list for the chosen year and a column chart with
 * one column per year. Creating the view sets up the list, picker and chart axis, then requests
 * the class data with the current classId. A successful response replaces spList and selects the
 * first year. Each later pick goes through setSp, which updates the name label and the list and
 * redraws the chart from the whole of spList.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResClassPay
import com.norroza.online.edu.api.bean.response.TeachStudent
import com.norroza.online.edu.common.adapter.StudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.MyColumnChartView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

class ApplyFragment : UIFragment() {

    private val TAG = this.javaClass.name

    private var mainView: View? = null

    /**
     * Y-axis labels passed to the chart on setup and again before each redraw.
     */
    private val titles = arrayOf("人数", "100", "75", "50", "25", "0")
    // 数据
    private var classId = -1
    /**
     * spList holds every year from the last non-empty response, and picker indexes point into it.
     */
    private val spList = ArrayList<ResClassPay.YearResp>(); private var res: ResClassPay? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_apply, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<TextView>(R.id.tvName).setOnClickListener {
            showPiker()
        }
        mainView!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<MyColumnChartView>(R.id.chart).setY_title(titles)
        getData()
    }

    /**
     * Must be called before the view is created, because init sends the request straight away and
     * otherwise sends -1.
     */
    fun setClassId(classId: Int){
        this.classId = classId
    }
    private fun showPiker() {
        // options1 is the picked row, which is the same index as in spList.
        PickerFactory.showYearPicker(mContext, spList, OnOptionsSelectListener { options1, option2, options3, v ->
            setSp(options1)
        })
    }

    /**
     * The name and list follow the chosen year, but the chart always covers every year, not only
     * the picked one.
     */
    private fun setSp(index: Int){
        mainView!!.findViewById<TextView>(R.id.tvName).text = spList[index].yearName
        showView(spList[index].signCostStudentRespList)
        setChart(spList)
    }

    private fun showView(data: ArrayList<TeachStudent>) {
        // A new adapter is built on each selection rather than the old one being updated.
        val adapter = StudentListAdapter(data, mContext)
        view!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    private fun setChart(data: ArrayList<ResClassPay.YearResp>) {
        mainView!!.findViewById<MyColumnChartView>(R.id.chart).setY_title(titles)
        // 数据重组
        val list = ArrayList<Float>()
        val xList = ArrayList<String>()
        // Each year becomes one column, with count as its height and yearName as its label; for
        // example, counts 12 and 30 give heights [12.0, 30.0].
        for (item in data) {
            list.add(item.count.toFloat())
            xList.add(item.yearName)
        }
        mainView!!.findViewById<MyColumnChartView>(R.id.chart).setChartData(list, xList)
    }

    //服务器请求
    private fun getData() {

        // classId is read here, at request time.
        val params = arrayListOf<Param>().apply { add(Param("classId", classId)) }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_PAY, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                res = GsonUtil.fromJson(resp?.data, ResClassPay().javaClass) as ResClassPay
                // An empty or missing year list leaves the previous spList and the screen as they
                // were.
                if (res != null && res!!.signCostItemRespList != null && res!!.signCostItemRespList.isNotEmpty()) {
                    spList.clear()
                    spList.addAll(res!!.signCostItemRespList)
                    setSp(0)
                }
            }

            // On failure only a toast is shown, and the picker keeps whatever years it had.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }
}
