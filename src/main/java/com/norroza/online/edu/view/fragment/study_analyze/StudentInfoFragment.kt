/*
 * Shows a fixed list of BaseData entries supplied by the host through setInfo, with refresh and
 * load-more turned off. setInfo replaces the shared record list. The adapter is rebuilt right away
 * if the fragment is visible, or later from setUserVisibleHint when needRefresh was set. Tapping
 * an entry whose value FileUtil recognises as an image opens it in an image dialog.
 */
package com.norroza.online.edu.view.fragment.study_analyze

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.common.adapter.userinfo.BaseInfoAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.ImgShowDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StudentInfoFragment : UIFragment() {
    private val TAG = this.javaClass.name
    private var mainView: View? = null
    private val record = ArrayList<BaseData>()
    private var isVisibleToUser = false
    private var needRefresh = false
    private var adapter = BaseInfoAdapter(record, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        // The list gets a rounded background and margins of 20 pixels on every side, set through
        // LinearLayout params.
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).setBackgroundResource(R.drawable.round_view_bg)
        val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        param.setMargins(20, 20, 20, 20)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutParams = param
    }

    /**
     * A new adapter is made on every call, and the click listener is attached after the adapter is
     * set on the list.
     */
    private fun setAdapter() {
        adapter = BaseInfoAdapter(record, mContext)
        mainView?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        adapter.setOnItemClickListener(object : BaseInfoAdapter.ItemClickListener {
            override fun onItemClicked(position: Int) {
                // Only image values react, and the dialog gets a one-item list starting at index
                // 0.
                if (FileUtil().isImage(record[position].value)) showImgDialog(arrayListOf(record[position].value), 0)
            }
        })
    }

    fun setInfo(infos: ArrayList<BaseData>) {
        record.clear()
        record.addAll(infos)
        // Data is stored even while hidden, so the deferred setAdapter shows the latest list.
        if (isVisibleToUser) setAdapter() else needRefresh = true
    }

    private fun showImgDialog(imgList: ArrayList<String>, defaultIndex: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(imgList, defaultIndex)
        dialog.show(this.childFragmentManager, this.tag)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is cleared before rebuilding, so later visibility changes don't rebuild again
        // until setInfo runs.
        if (isVisibleToUser) if (needRefresh) {
            needRefresh = false
            setAdapter()
        }
    }
}
