/*
 * Shows a live course's files and opens each one either as a web page or as an image. init parses
 * the "lst" argument into files and calls setAdapter, which wraps a copy of that list in a
 * LiveFilesAdapter. notifyList refills files from the server and only sets needFresh. The rows on
 * screen are rebuilt by setUserVisibleHint the next time the page becomes visible.
 */
package com.norroza.online.edu.view.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.TrainLiveApi
import com.norroza.online.edu.api.bean.response.live.LiveFileDTOS
import com.norroza.online.edu.common.adapter.live.LiveFilesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import unnamed.ToastUtils

class LiveFilesFragment : UIFragment() {

    private val TAG = javaClass.name

    /**
     * Filled from the "lst" argument in init and replaced by notifyList; the adapter is built over
     * a copy of this list.
     */
    private val files = arrayListOf<LiveFileDTOS>()
    /**
     * Set once notifyList has new data and cleared by setAdapter, so each fetch causes at most one
     * rebuild.
     */
    private var needFresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {

        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        // Load more stays off because the files come either from one argument or from a single
        // request of up to 100 items.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
        // With no arguments nothing is parsed and setAdapter never runs, so no adapter is
        // attached.
        arguments?.let {
            files.addAll(GsonUtil.parseList(it.getString("lst",""),LiveFileDTOS::class.java))
            setAdapter()
        }

    }

    private fun setAdapter() {
        needFresh = false
        // The adapter gets its own copy, so clearing or refilling files in notifyList does not
        // change the rows until setAdapter runs again.
        val adapter = LiveFilesAdapter(ArrayList(files),mContext)
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        adapter.setOnItemClickListener(object :LiveFilesAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: LiveFileDTOS) {
                // Items that FileUtil.isFile accepts open in WebActivity. Any other URL is shown
                // in a one-image dialog starting at index 0.
                if (FileUtil().isFile(data.url)) {
                    toWeb(data.url,data.name)
                } else {
                    showImgDialog(arrayListOf(data.url),0)
                }
            }

        })
        // For example, 0 items make the no-data text VISIBLE and 3 items make it GONE.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }


    /**
     * Reloads the files of the given live course; the list is shown again
     * the next time this page becomes visible.
     */
    fun notifyList(code: String) {
        // files is emptied before the request returns, while the rows still come from the
        // adapter's earlier copy.
        files.clear()
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.GET_LIVE_FILE_LIST,tag,object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The literal text "null" in data means no list, so only a toast is shown and
                // needFresh keeps its value.
                if (resp?.data != "null") {
                    val list = GsonUtil.parseResList(resp?.data, LiveFileDTOS::class.java)
                    files.addAll(list.list)
                    needFresh = true
                } else {
                    ToastUtils.showToast("未获取到直播信息")
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }
        },getToken(),Param("liveCourseId",code),Param("pageNum",1),Param("pageSize",100))
    }

    private fun toWeb(resource: String,name: String) {
        val bundle = Bundle()
        // The file URL is inserted into AppConfig.officeViewUrlFormat to build the address that
        // WebActivity receives.
        bundle.putString("url",String.format(AppConfig.officeViewUrlFormat,resource))
        bundle.putString("name", name)
        startActivity(WebActivity().javaClass, bundle)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic,pos)
        dialog.setOnDismiss {  }
        dialog.show(childFragmentManager,tag)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Data fetched while the page was hidden is applied on the next visit. Without a completed
        // fetch, becoming visible rebuilds nothing.
        if (needFresh && isVisibleToUser) {
            setAdapter()
        }
    }

}
