/*
 * Lists the classes a teaching work was assigned to. The work arrives as a JSON string under the
 * "work" extra and is parsed into a TeachWork. Its classDtos then fill the list behind the
 * adapter. Tapping a class opens WorkClassInfoActivity with the same extras plus the tapped
 * position.
 */
package com.norroza.online.edu.view.activity.work

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.api.bean.response.SignInClass
import com.norroza.online.edu.common.adapter.work.WorkIssueListAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ToastUtils

class WorkIssueListActivity : UIActivity() {
    private val TAG = this.javaClass.name
    /**
     * Filled once from the parsed work's classDtos and handed to the adapter; nothing here adds to
     * it again.
     */
    private val data = ArrayList<SignInClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.布置班级),this)
        // The list is read-only here: the delete bar is hidden, and both pull-to-refresh and
        // load-more are turned off.
        findViewById<LinearLayout>(R.id.llDelte).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvClass).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        val bundle = intent.extras
        // With no extras at all, nothing is loaded and no toast appears. A missing or empty "work"
        // string shows a toast and leaves the list empty.
        if (bundle != null) {
            if (TextUtils.isEmpty(bundle.getString("work"))) {
                ToastUtils.showResToast(R.string.未获取到发布班级)
                return
            } else {
                val work = GsonUtil.fromJson(bundle.getString("work"), ResTeachWork.TeachWork::class.java) as ResTeachWork.TeachWork
                data.addAll(work.classDtos!!)
                setAdapter()
            }
        }
    }

    private fun setAdapter() {
        val adapter = WorkIssueListAdapter(data, this)
        findViewById<RecyclerView>(R.id.rvClass).adapter = adapter
        adapter.setOnItemClickListener(object : WorkIssueListAdapter.WorkIssueClickListener{
            override fun onItemClicked(pos: Int, data: SignInClass) {
                // The intent's extras still hold "work" and also receive "pos", so the next screen
                // gets both. Without extras, null is passed on.
                val bundle = intent.extras
                bundle?.putInt("pos",pos)
                startActivity(WorkClassInfoActivity::class.java,bundle)
            }

        })
        // With no items the tvNoData text is shown, and with one or more it is hidden.
        if(adapter.itemCount<1){
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }
}
