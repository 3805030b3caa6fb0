/*
 * Hosts two pages in a NoScrollViewPager: StatusListFragment with feedStatus 0 and
 * CheckDormitoryRecordFragment with feedStatus 1, chosen by the radio buttons. Text typed in the
 * shared search box and the result of the filter screen go to both children, each of which reloads
 * or puts off its reload by its own visibility. toFilter starts the filter activity with role 1,
 * and onActivityResult passes the returned extras on. The child references are set only in
 * initFragment, so forwarding before that point reaches nobody.
 */
package com.norroza.online.edu.view.fragment.dormitory_check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.dormitory_check.CheckDormitoryFilterActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.NoScrollViewPager

/**
 * 功能描述：宿舍巡查二级tab
 */
class CheckDormitoryTabFragment : UIFragment() {

    /**
     * Both stay null until initFragment; the safe calls in search and onActivityResult skip them
     * until then.
     */
    private var statusListFragment: StatusListFragment? = null
    private var recordFragment: CheckDormitoryRecordFragment?= null
    /**
     * Request code that onActivityResult checks to tell the filter screen's result apart.
     */
    private val REQ_FILTER: Int = 0x102

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab2, container, false)
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        // Runs before the listeners are attached, so the children exist when the first search text
        // arrives.
        initFragment()
        requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.VISIBLE
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            search(it)
        }
        requireView().findViewById<RadioButton>(R.id.rd1).text = getString(R.string.解决中)
        requireView().findViewById<RadioButton>(R.id.rd2).text = getString(R.string.已解决)

        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { radioGroup, checkedID ->
            run {
                when (checkedID) {
                    R.id.rd1 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                    }
                    R.id.rd2 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                    }
                    else -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                    }
                }
            }
        }
    }

    /**
     * Public so the host can open the filter screen; the reply comes back through
     * onActivityResult.
     */
    fun toFilter() {
        val bundle = Bundle()
        bundle.putInt("role", 1)
        startActivityForResult(CheckDormitoryFilterActivity::class.java, bundle, REQ_FILTER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILTER && data != null) {
            data.extras?.let {
                // Both pages get the same bundle, so the filter holds across the two tabs.
                statusListFragment?.setFilter(it)
                recordFragment?.setFilter(it)
            }
        }
    }

    private fun initFragment() {
        val bStatusList = Bundle()
        val bRecord = Bundle()

        // Status 0 goes to the status list and 1 to the record list, read on their side as
        // "feedStatus".
        bStatusList.putInt("feedStatus", 0)
        bRecord.putInt("feedStatus", 1)

        statusListFragment = StatusListFragment()
        recordFragment = CheckDormitoryRecordFragment()
        statusListFragment?.arguments = bStatusList
        recordFragment?.arguments = bRecord

        val mList: ArrayList<Fragment> = arrayListOf()
        mList.add(statusListFragment!!)
        mList.add(recordFragment!!)
        // childFragmentManager is used because the pages are nested inside this fragment.
        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager, mList)
    }

    /**
     * Sends the text as "name" to both children; an empty string clears their keyword.
     */
    fun search(src: String) {
        val b = Bundle()
        var s = src
        if (s.length == 0) s = ""
        b.putString("name", s)
        statusListFragment?.setType(b)
        recordFragment?.setType(b)
    }

}
