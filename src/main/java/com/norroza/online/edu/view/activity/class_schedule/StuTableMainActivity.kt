/*
 * Shows a paged list of students for one sign-in record that arrives as JSON in the intent extras.
 * init sets up the title bar, the list and pull-to-refresh, decodes the record and starts the
 * first request. getSignInfo fetches one page for the record's signId using pageNum and pageSize,
 * and fills the shared cls list. setAdapter then builds the adapter over cls once, or notifies the
 * existing one. The refresh callbacks set pageNum before each request, and the failure path moves
 * pageNum back after a failed load-more.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.common.adapter.sign.TSignStuListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_sign_detail_class.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuTableMainActivity : UIActivity() {

    private val tag: String = this.javaClass.name
    private var sign: TSignRecord.ListBean? = null      //签到对象
    private var pageSize = 10
    private var pageNum = 1
    /**
     * Single backing list given to the adapter; it is changed in place, so notifyDataSetChanged
     * shows new pages without creating a new adapter.
     */
    private val cls: ArrayList<ResTSignStuList.ListBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_class)
        setStatusBar(false, true)
        init()
    }

    /*----------------------------------Basic Initialize-------------------------------*/

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.signInInfo), this)
        cvTitle.rightTxtView.text = resources.getString(R.string.filter)
        val drawable = resources.getDrawable(R.mipmap.btn_sx)
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
        // the filter icon will not appear.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)

        with(rvList) {
            layoutManager = LinearLayoutManager(this@StuTableMainActivity)
        }
        // Load-more stays off until a response reports that another page exists (see the success
        // callback).
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getSignInfo()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                getSignInfo()
            }
        })


        intent.extras?.let {
            val bundle = it
            val jsonStr = bundle.getString("result")
            // sign is only set when extras exist; getSignInfo dereferences it with !!, so requests
            // start only after this assignment.
            sign = GsonUtil.fromJson(jsonStr, TSignRecord.ListBean().javaClass) as TSignRecord.ListBean

            sign?.let { signBean ->
                getSignInfo()
            }

        }

    }

    /** <pre>
     * description : 停止刷新或加载
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    /*--------------------------Internet Request--------------------------*/
    private fun getSignInfo() {
        val params = ArrayList<Param>()
        params.add(Param("signId", sign!!.signId))
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))

        //获取签到学生列表
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(
                Api().GET_SIGN_STUDENT_LIST,
                sign!!.signId
            ), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.fromJsonTyped<ResTSignStuList>(
                        resp?.data, ResTSignStuList().javaClass
                    ) as ResTSignStuList
                    // Page 1, from the first load or a pull-to-refresh, replaces the list. Later
                    // pages are appended: with pageSize 10, page 2 grows cls from 10 to 20 items.
                    if (pageNum == 1) cls.clear()
                    if (list.list.isNotEmpty()) cls.addAll(list.list)

                    //设置适配器
                    setAdapter()
                    stopRefreshLoadMore()
                    // Stopping the refresh before this call lets the server's isHasNextPage flag
                    // decide whether load-more is offered again.
                    refresh.setEnableLoadMore(list.isHasNextPage)

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again; page 1 is never decremented below 1.
                    if (pageNum > 1) pageNum -= 1
                    stopRefreshLoadMore()
                }

            }, getToken(), params
        )

    }



    /*----------------------------ADAPTER-----------------------------------------*/

    /** <pre>
     * description : 签到学生列表适配器
     */
    private fun setAdapter() {
        // The adapter is built once over the whole accumulated list; later responses update it.
        rvList.adapter?.let {
            // cls already holds the merged data at this point, so a refresh of the existing
            // adapter is enough and the listener setup below is skipped.
            it.notifyDataSetChanged()
            return
        }
        val adapter = TSignStuListAdapter(cls, this)
        adapter.setOnItemClickListener(object :TSignStuListAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: ResTSignStuList.ListBean) {
                val args = Bundle()
                val json = Gson().toJson(sign)
                args.putString("obj", json)
            }

        })
        rvList.adapter = adapter
    }

}
