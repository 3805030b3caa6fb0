/*
 * Builds the list of audience groups an external link can be shared with and returns the user's
 * choice to the caller. onCreate reads the preselected type ids and fType from the extras. addRole
 * then fills roles, and setAdapter hands that same list to the adapter, so addRole must run first.
 * A title-bar button switches into a check mode with a select-all/cancel bar. Both select-all and
 * the adapter's item clicks change the isSelected flags on the shared roles objects. Save returns
 * the checked count and leaves the checked list in TempDataModel.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson
import com.norroza.online.edu.common.adapter.source_disk.OutLinkPersonAdapter
import com.norroza.online.edu.model.TempDataModel
import com.norroza.online.edu.view.UIActivity

import unnamed.txtRes

/**
 * 设置外链人群
 */

class SetOutLinkPersonActivity : UIActivity() {
    /**
     * Null until setAdapter runs; the save and item-click handlers use !! and so depend on
     * onCreate having created it.
     */
    private var adapter: OutLinkPersonAdapter? = null
    /**
     * True while the check bar replaces the title; passed to the adapter each time it flips.
     */
    private var canChecked = false
    /**
     * Comma-separated type ids from the caller, e.g. "3,5" preselects types 3 and 5.
     */
    private var ids = ""
    /**
     * Stays -1 when there are no extras, which limits the list to types 3 and 4.
     */
    private var fType = -1//1、2、3:所有用户  其他:只显示教职工用户\学生用户
    private val roles = arrayListOf<UniversityPerson>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_out_link_person)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivRight2).setOnClickListener { this.checkedMode() }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            setResultOk(Bundle().apply {
                // The "ids" result carries only the number of checked items; the caller gets the
                // items themselves from TempDataModel's diskUserList.
                putInt("ids", adapter!!.getChecked().size)
                TempDataModel.getInstance().diskUserList = adapter!!.getChecked()
            })
        }

        val extras = intent?.extras
        if (extras != null) {
            ids = extras.getString("ids", "")
            fType = extras.getInt("fType", -1)
        }
        addRole()
        setAdapter()
    }

    private fun addRole() {
        // With an empty ids, split yields a single empty element, so nothing starts selected.
        val idList = ids.split(",")
        roles.add(UniversityPerson().apply {
            this.type = 3
            // Matching is by whole element, so "33" does not select type 3.
            this.isSelected = idList.contains("3")
            this.name = getString(R.string.教职工用户)
        })
        roles.add(UniversityPerson().apply {
            this.type = 4
            this.isSelected = idList.contains("4")
            this.name = getString(R.string.studentRole)
        })
        UniversityPerson().apply {
            this.type = 5
            this.isSelected = idList.contains("5")
            this.name = getString(R.string.normalRole)
        }.run { if (fType == 1 || fType == 2 || fType == 3) roles.add(this) }
    }

    private fun setAdapter() {
        adapter = OutLinkPersonAdapter(roles)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter?.setOnItemClickListener(object : OutLinkPersonAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: UniversityPerson) {
                // Save is visible only while at least one item is checked; INVISIBLE keeps its
                // layout space.
                findViewById<TextView>(R.id.tvSave).visibility = if (adapter!!.getChecked().isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
    }

    /**
     * Each call flips the mode and re-registers the select-all and cancel listeners, replacing the
     * earlier ones.
     */
    private fun checkedMode() {
        if (canChecked) {
            canChecked = false
            findViewById<RelativeLayout>(R.id.rlCheckBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.VISIBLE
        } else {
            canChecked = true
            findViewById<RelativeLayout>(R.id.rlCheckBar).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.GONE
        }
        adapter?.setChecked(canChecked)
        findViewById<TextView>(R.id.tvCheckedAll).setOnClickListener {
            // The button's current label decides the direction: showing selectAll means select
            // everything, otherwise clear everything.
            if (findViewById<TextView>(R.id.tvCheckedAll).text == getString(R.string.selectAll)) {
                findViewById<TextView>(R.id.tvCheckedAll).txtRes(R.string.取消全选)
                // The adapter holds these same objects, so changing the flags and notifying
                // redraws every row.
                roles.forEach { it.isSelected = true }
                adapter?.notifyDataSetChanged()
            } else {
                findViewById<TextView>(R.id.tvCheckedAll).txtRes(R.string.selectAll)
                roles.forEach { it.isSelected = false }
                adapter?.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tvSave).visibility = if (adapter!!.getChecked().isEmpty()) View.INVISIBLE else View.VISIBLE
        }
        // Cancel calls checkedMode again, which leaves check mode because canChecked is true at
        // that point.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { checkedMode() }
    }
}
