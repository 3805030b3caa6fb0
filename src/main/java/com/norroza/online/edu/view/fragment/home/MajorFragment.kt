/*
 * Shows up to four main majors in a two-column grid with a "more" link to the full major list. It
 * reuses the hot-lesson layout, so its views are found by the ids rv_hot and tv_more. onCreateView
 * stores the view in mainView and then runs init, which wires the grid and the link and then
 * requests the majors asynchronously. On success the list is trimmed and handed to setAdapter.
 * Tapping a major opens its college screen only when checkLogin passes.
 */
package com.norroza.online.edu.view.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Major
import com.norroza.online.edu.common.adapter.MajorListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.CollegeActivity
import com.norroza.online.edu.view.activity.MajorListActivity

import java.util.ArrayList

import unnamed.ToastUtils

class MajorFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null
    var data: ArrayList<Major> = arrayListOf()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_hot_lesson, container, false)
        init()
        return mainView
    }

    private fun init() {
        // The grid has two columns, so the cap of four majors fills at most two rows.
        val manager = GridLayoutManager(mContext, 2)
        mainView!!.findViewById<RecyclerView>(R.id.rv_hot).layoutManager = manager
        // Unlike the course lists, this fragment shows the "more" link and makes it open
        // MajorListActivity.
        mainView!!.findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE

        mainView!!.findViewById<TextView>(R.id.tv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivitys(MajorListActivity()::class.java)
            }
        })
        getData_2()
    }

    private fun setAdapter(data: ArrayList<Major>) {
        // item_major_list_small is passed as the row layout, so the same adapter can render this
        // compact grid.
        val adapter = MajorListAdapter(data, mContext, R.layout.item_major_list_small)
        mainView!!.findViewById<RecyclerView>(R.id.rv_hot).adapter = adapter

        adapter.setOnItemClickListener(object : MajorListAdapter.OnMajorClickListener {
            override fun onItemClicked(pos: Int, data: Major) {
                // If checkLogin returns false the tap does nothing here.
                if (checkLogin()) {
                    val bundle = Bundle()
                    // The id is sent as a string and the university name under "uName", both taken
                    // from the tapped major.
                    bundle.putString("id", data?.id.toString())
                    bundle.putString("uName", data?.universityName)
                    startActivity(CollegeActivity()::class.java, bundle)

                }

            }
        })
    }

    /**
     * 获取主要专业，最多取前4个
     */
    private fun getData_2() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MAIN_MAJOR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val major = GsonUtil.parseList(resp?.data, Major()::class.java)
                // data is cleared and refilled in place, so a repeated response does not append
                // duplicates.
                data.clear()
                // subList(0, 4) excludes index 4, so a response of 6 majors keeps indices 0 to 3.
                // A response of 3 majors is kept whole, and an empty one leaves the grid empty.
                if (major.size > 4) {
                    data.addAll(major.subList(0, 4))
                } else {
                    data.addAll(major)
                }
                setAdapter(data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

}
