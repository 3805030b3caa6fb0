/*
 * Shows a list of image entries in a vertical RecyclerView with an optional description line. Data
 * can arrive before or after the view exists. setData always refills imgs but only rebinds when
 * mainView is set; otherwise the init call in onCreateView binds whatever imgs holds by then.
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
import com.norroza.online.edu.common.adapter.ImgListAdapter
import com.norroza.online.edu.view.UIFragment

/**
 * Fragment 图片列表
 */
class ImgListFragment : UIFragment() {
    private val TAG = this::class.java.name
    private var mainView: View? = null
    private var isVisibleToUser: Boolean = false
    /**
     * Shared backing list; every adapter built here is given this same list.
     */
    private val imgs: ArrayList<String> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_net_table, container, false)
        init()
        return mainView
    }

    private fun init() {
        val manager = LinearLayoutManager(mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = manager
        setAdapter()
    }

    fun setData(data: List<String>?, desc: String) {
        imgs.clear()
        // Null data leaves the list empty rather than keeping the old entries.
        data?.let {
            imgs.addAll(it)
        }
        mainView?.let {
            requireView().findViewById<TextView>(R.id.tvDesc)?.text = desc
            setAdapter()
        }
    }

    fun setData(data: List<String>) {
        imgs.clear()
        imgs.addAll(data)
        mainView?.let {
            // This overload clears any description set by the other one.
            requireView().findViewById<TextView>(R.id.tvDesc).text = ""
            setAdapter()
        }
    }

    /**
     * Builds a new adapter over imgs instead of notifying the current one.
     */
    fun notifyAdp() {
        val adapter = ImgListAdapter(imgs, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    private fun setAdapter() {
        val adapter = ImgListAdapter(imgs, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
    }
}
