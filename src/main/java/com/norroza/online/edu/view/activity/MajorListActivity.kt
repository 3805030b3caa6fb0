/*
 * Shows every major from all universities in a two-column grid and lets the user narrow the list
 * by university and by study type, using two drop-down lists. getMajors fetches a nested tree of
 * universities, faculties and majors. checkAll flattens that tree into allData and fills the
 * university choices, and check rebuilds the filtered list whenever either drop-down changes. The
 * current text of tvSort and tvLabel holds the filter state, so each selection re-reads the other
 * view's text. Each display change builds a new adapter, and tapping an item opens CollegeActivity
 * with the major's id and university name.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Major
import com.norroza.online.edu.api.bean.response.MajorList
import com.norroza.online.edu.common.adapter.MajorListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.ToastUtils

//所有专业列表界面
class MajorListActivity : UIActivity() {

    private val TAG = javaClass.name
    /**
     * Flattened list of every major from the last successful fetch; check filters it but never
     * changes its contents.
     */
    private val allData = ArrayList<Major>()
    /**
     * Reused buffer for the filtered result; each check call clears and refills it, then hands it
     * to a new adapter.
     */
    private val data = ArrayList<Major>()

    /**
     * Choices for the university drop-down; it stays empty until the fetch succeeds, then holds
     * "所有院校" followed by each university label in response order.
     */
    val university = ArrayList<String>()
    /**
     * Choices for the type drop-down; check maps the last two entries to types 1 and 2, and treats
     * the first entry (or any other text) as no type filter.
     */
    val majors = arrayListOf<String>("所有专业", "学历提升", "全日制教育")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_major_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.major), this)
        val manager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = manager
        // Picking a university keeps the type currently shown in tvLabel, so the two filters
        // combine.
        findViewById<TextView>(R.id.tvSort).setOnClickListener {
            PopWindowUtil.getWhiteSimpleListPop(this, object : PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                    findViewById<TextView>(R.id.tvSort).text = content
                    check(content, findViewById<TextView>(R.id.tvLabel).text.toString())
                    pop.dismiss()
                }
            }, university).showAsDropDown(findViewById<TextView>(R.id.tvSort))
        }

        findViewById<TextView>(R.id.tvLabel).setOnClickListener {
            PopWindowUtil.getWhiteSimpleListPop(this, object : PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                    findViewById<TextView>(R.id.tvLabel).text = content
                    check(findViewById<TextView>(R.id.tvSort).text.toString(), content)
                    pop.dismiss()
                }
            }, majors).showAsDropDown(findViewById<TextView>(R.id.tvLabel))
        }
        getMajors()
    }

    private fun getMajors() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORE_MAJOR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response data is parsed as a list of MajorList items, each a university
                // holding faculties that in turn hold majors.
                val list = GsonUtil.parseList(resp?.data, MajorList().javaClass)
                checkAll(list)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

    private fun checkAll(all: ArrayList<MajorList>) {
        university.clear()
        allData.clear()
        university.add("所有院校")
        // Each major is tagged with its university and copies its label and value into name and
        // id, which the adapter, check and the click handler read. A university with no faculties
        // adds only its label to the choices.
        for (list in all) {
            university.add(list.label)
            for (faculty1 in list.children) {
                for (major in faculty1.children) {
                    major.universityName = list.label
                    major.name = major.label
                    major.id = major.value
                    allData.add(major)
                }
            }
        }
        // The first display is always unfiltered, whatever text the drop-down views currently
        // show.
        setAdapter(allData)
    }

    fun check(universityName: String, label: String) {
        var type = -1
        // type -1 means no type filter; for example, the label "学历提升" gives 2, so only majors
        // whose type is 2 pass.
        when (label) {
            "全日制教育" -> {
                //全日制教育
                type = 1
            }
            "学历提升" -> {
                //学历提升
                type = 2
            }
        }
        data.clear()
        // Universities match by exact label, against the universityName that checkAll copied onto
        // each major.
        if (universityName == "所有院校") {
            for (major in allData) {
                if (type == -1 || type == major.type) {
                    data.add(major)
                }
            }
        } else {
            for (major in allData) {
                if (major.universityName == universityName) {
                    if (type == -1 || type == major.type) {
                        data.add(major)
                    }
                }
            }
        }
        setAdapter(data)
    }

    private fun setAdapter(data: ArrayList<Major>) {
        // A new adapter is created on every call, so the grid always shows exactly the list passed
        // in.
        val adapter = MajorListAdapter(data, this, R.layout.item_major_list_small)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : MajorListAdapter.OnMajorClickListener {
            override fun onItemClicked(pos: Int, data: Major) {
                val bundle = Bundle()
                // The id is sent as a string under "id", together with the university name under
                // "uName".
                bundle.putString("id", data.id.toString())
                bundle.putString("uName", data.universityName)
                startActivity(CollegeActivity().javaClass, bundle)
            }

        })
    }
}
