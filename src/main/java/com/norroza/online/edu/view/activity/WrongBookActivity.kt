/*
 * Shows a paged, two-column list of wrong questions taken from papers, loaded from the
 * GET_WRONG_BOOK endpoint. init reads paperId and majorId from the intent extras and starts the
 * first load; pull-to-refresh and load-more only move pageNum before calling getWrong again.
 * getWrong replaces the list on page 1 and appends on later pages, then setAdapter either rebuilds
 * the adapter or just notifies it. Item clicks open the full explanation or a retest screen with
 * the item id, and stopRefreshAndLoad ends the refresh/load-more animations and the loading dialog
 * after every response.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResPaper
import com.norroza.online.edu.common.adapter.WrongBookAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 描述     :试卷错题界面 /  错题本也是从试卷里取出来的错题集合
 */
class WrongBookActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Both ids stay -1 until read from the extras, and getWrong sends nothing while either is
     * negative.
     */
    private var paperId=-1//试卷id
    private var majorId=-1
    /**
     * On page 1 this reference is replaced by the parsed list, so the adapter must be rebuilt
     * then; later pages grow it in place.
     */
    private var data:ArrayList<ResPaper.ListBean> = arrayListOf()
    var adp= WrongBookAdpter(data,this)
    /**
     * pageNum is 1-based; load-more raises it before the request, refresh resets it to 1.
     */
    private val pageSize=10

    private var pageNum=1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_recycler)
        setStatusBar(false,true)
        init()
    }

    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle)
            .setTextForView("",getString(R.string.ques_errors),"")
        findViewById<RecyclerView>(R.id.rvWrongBook).
        layoutManager=GridLayoutManager(this,2)
        // Transparent 10dp gap between grid cells.
        val divider=DividerGridItemDecoration(this,
            DensityUtil.dp2px(this,10f),
           resources.getColor(R.color.transparent))
        findViewById<RecyclerView>(R.id.rvWrongBook).addItemDecoration(divider)
        findViewById<CustomTitleBar>(R.id.cvTitle).setOnClick(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The clicked view's id decides: the left image goes back, the right text calls
                // showPop.
                when(p0!!.id){
                    R.id.titlebar_img_left->onBackPressed()
                    R.id.titlebar_txt_right->showPop()
                }
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Raised before the request so getWrong asks for the next page; OnFailed
                    // lowers it again.
                    pageNum+=1
                    getWrong()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum=1
                    getWrong()
                }

            })
        val bundle=intent.extras
        // Only runs when extras exist; Bundle.getInt gives 0 for an absent key, and 0 passes the
        // non-negative check in getWrong.
        bundle?.run {
            paperId=getInt("id")
            majorId=getInt("majorId")
            getWrong()
        }
    }

    /**
     * 刷新控件处理
     */
    private fun stopRefreshAndLoad(){
        // Both are finished because either gesture may be active; this also hides the dialog
        // opened by showLoading in getWrong.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        dismissLoading()
    }
    private fun setAdapter(){
        // Later pages were appended to the list the adapter already holds, so a notify is enough;
        // page 1 swapped the list reference and needs a new adapter.
        if(pageNum>1){
            adp.notifyDataSetChanged()
            return
        }
        adp= WrongBookAdpter(data,this)
        findViewById<RecyclerView>(R.id.rvWrongBook).adapter=adp
        adp.setOnItemClickListener(object :WrongBookAdpter.WrongBookItemListener{
            override fun onItemClicked(pos: Int, type: Int) {
                val bundle=Bundle()
                // Types 0 and 2 open ErrQuesActivity with the item id; type 1 opens TestActivity
                // with type 3, or only requests permission when hasPermission is false.
                when(type){
                    0->{//查看全解
                        bundle.putInt("id",data[pos].id.toInt())
                        startActivity(ErrQuesActivity().javaClass,bundle)
                    }
                    1->{//再次练习
                        if(hasPermission()){
                            bundle.putInt("id",data[pos].id.toInt())
                            bundle.putInt("type", 3)
                            startActivity(TestActivity().javaClass,bundle)
                        }else{
                            requestPermission()
                        }
                    }
                    2->{
                        bundle.putInt("id",data[pos].id.toInt())
                        startActivity(ErrQuesActivity().javaClass,bundle)
                    }
                }
            }
        })
    }
    private fun getWrong(){
    // No request without valid ids, so no loading dialog is shown either.
    if(paperId<0||majorId<0)return
        showLoading(TAG)
        val params :ArrayList<Param> = arrayListOf()
        params.add(Param("majorId",majorId))
        // subjectId and type are sent as empty strings, leaving only majorId and paging as
        // filters.
        params.add(Param("subjectId",""))
        params.add(Param("type",""))
        params.add(Param("pageSize",pageSize))
        params.add(Param("pageNum",pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WRONG_BOOK,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val paper=GsonUtil.fromJson(resp?.data,ResPaper().javaClass) as ResPaper
                // Page above 1 appends; page 1 clears the old list and adopts the parsed list as
                // the new data.
                if(pageNum>1)
                    data.addAll(paper.list)
                 else{
                     data.clear()
                     data=paper.list
                 }
                // Load-more stays enabled only while the server reports a next page.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(paper.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undo the load-more increment so the same page is retried: pageNum 3 fails and
                // becomes 2, the next load-more asks for 3 again.
                if(pageNum>1)pageNum-=1
                stopRefreshAndLoad()
            }
        },getToken(),params)
    }

    private fun showPop(){

    }
}
