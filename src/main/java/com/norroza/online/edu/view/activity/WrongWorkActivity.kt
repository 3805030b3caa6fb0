/*
 * Lists a user's wrong homework items from GET_HOME_WORK_WRONGS, paged 10 at a time and filtered
 * by the search box text. init wires the title, list, search watcher and refresh listener, then
 * loads page 1; refresh, load-more and each text change only adjust pageNum or workName before
 * calling getWorkList. Each request records the page and name it was sent with, and its callback
 * drops the result if either has changed since. setAdapter toggles the empty-state text and
 * rebuilds or notifies the adapter, and item clicks open one of two test screens, chosen by the
 * item's version, once permission is held.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.WrongWrok
import com.norroza.online.edu.common.adapter.WrongWorkAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class WrongWorkActivity : UIActivity() {
    private val TAG = javaClass.name
    private val pageSize=10

    private var pageNum=1
    /**
     * Search text sent with every request; empty until the user types.
     */
    private var workName=""
    private var data:ArrayList<WrongWrok.ListBean> = arrayListOf()
    /**
     * Replaced with a new adapter on each page-1 load.
     */
    private var adp= WrongWorkAdpter(data,this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_work)
        init()
    }

    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.作业错题),this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager=
            LinearLayoutManager(this)
        // Every text change restarts the list from page 1 with the new name.
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(watcher)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(
            object :OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Raised before the request; a failed load-more lowers it again in OnFailed.
                    pageNum+=1
                    getWorkList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum=1
                    getWorkList()
                }

            }
        )
        // First load with an empty search name.
        getWorkList()
    }

    /**
     * 刷新控件处理
     */
    private fun stopRefreshAndLoad(){
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }
    private fun setAdapter(){
        // The empty-state text follows the list size after every load, including appended pages.
        if(data.size>0) findViewById<TextView>(R.id.tvNoData).visibility= View.GONE
        else findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        // Later pages were added to the same list the adapter holds, so a notify is enough; page 1
        // also rebinds adapter and click listener.
        if(pageNum>1){
            adp.notifyDataSetChanged()
            return
        }
        adp= WrongWorkAdpter(data,this)
        findViewById<RecyclerView>(R.id.rvList).adapter=adp
        adp.setOnItemClickListener(object :WrongWorkAdpter.WrongWorkItemListener{
            override fun onItemClicked(pos: Int, type: Int) {
                // Permission is checked before any type is handled; without it only
                // requestPermission runs and nothing opens.
                if(hasPermission()){
                    // Types 0 and 1 send type 2, type 2 sends type 1; version 1 opens
                    // WorkTestActivity_v2 and any other version WorkTestActivity, and version is
                    // also passed on.
                    when(type){
                        0->{//查看全解
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("type",2)
                            bundle.putInt("version",data[pos].version)
                            if(data[pos].version==1)
                            startActivity(WorkTestActivity_v2().javaClass,bundle)
                            else startActivity(WorkTestActivity().javaClass,bundle)
                        }
                        1->{
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("type",2)
                            bundle.putInt("version",data[pos].version)
                            if(data[pos].version==1)
                                startActivity(WorkTestActivity_v2().javaClass,bundle)
                            else startActivity(WorkTestActivity().javaClass,bundle)
                        }
                        2->{//再次练习
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("type",1)
                            bundle.putInt("version",data[pos].version)
                            if(data[pos].version==1)
                                startActivity(WorkTestActivity_v2().javaClass,bundle)
                            else startActivity(WorkTestActivity().javaClass,bundle)
                        }
                    }
                }else{
                    requestPermission()
                }

            }

        })
    }



    private fun getWorkList(){
        val params:ArrayList<Param> = arrayListOf()
        params.add(Param("pageSize",pageSize))
        params.add(Param("pageNum",pageNum))
        params.add(Param("workName",workName))
        // Page and name at send time, compared in the callbacks to detect stale responses.
        val reqPage=pageNum
        val reqName=workName
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_HOME_WORK_WRONGS,TAG,object:NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // Ignore a response whose page or search has since changed: a request for "a" that
                // returns after the text became "ab" is dropped.
                if(reqPage!=pageNum||reqName!=workName) return
                val wrok=GsonUtil.fromJson(resp?.data,WrongWrok().javaClass) as WrongWrok
                // clear plus addAll keeps the list object the adapter holds, for both appending
                // and replacing.
                if(reqPage>1) data.addAll(wrok.list)
                else {data.clear()
                    data.addAll(wrok.list)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(wrok.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Roll back only a current load-more: reqPage 3 failing while pageNum is still 3
                // sets it to 2, so the next load-more asks for 3 again.
                if(reqPage>1&&reqPage==pageNum&&reqName==workName) pageNum=reqPage-1
                stopRefreshAndLoad()
            }

        },getToken(),params)
    }

    private val watcher=object :TextWatcher{
        override fun afterTextChanged(p0: Editable?) {
            // Surrounding spaces are trimmed before the name is sent.
            workName=p0.toString().trim()
            // a new search starts again from the first page
            pageNum=1
            // Each edit sends a request; older replies are discarded by the check in OnSuccess.
            getWorkList()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }


}
