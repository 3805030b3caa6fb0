/*
 * Hosts exactly one fragment in a pager, picked from intent extras. dataType 1 shows a study data
 * page titled by type. Any other dataType shows payment data, using ApplyFragment when type is 1
 * and TestPayFragment otherwise.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.ApplyFragment
import com.norroza.online.edu.view.fragment.StudyDataFragment
import com.norroza.online.edu.view.fragment.TestPayFragment
import kotlinx.android.synthetic.main.activity_data_chart.*

/**
 * 学习数据
 */
class DataChartActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private val fragments = ArrayList<Fragment>()
    // These defaults hold only when there are no extras. Bundle.getInt returns 0 for a missing
    // key, so extras lacking "dataType" give 0 and lead to the payment branch.
    private var classId: Int = -1
    private var type: Int = 1
    private var dataType: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_chart)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        //获取参数
        if (intent.extras != null) {
            classId = intent.extras!!.getInt("classId"); type = intent.extras!!.getInt("type"); dataType = intent.extras!!.getInt("dataType")
        }
        //实例化fragment
        if (dataType == 1) {
            // A type other than 1, 2 or 3 leaves the title unset, but the study fragment is still
            // created.
            when (type) {
                1 -> cvTitle.setTitleWithBack(resources.getString(R.string.workReport_t), this)
                2 -> cvTitle.setTitleWithBack(resources.getString(R.string.testReport_t), this)
                3 -> cvTitle.setTitleWithBack(resources.getString(R.string.onlineReport_t), this)
            }
            // The type and class id are handed to the new fragment, and getStuNum runs on it
            // before it is added to the pager.
            StudyDataFragment().apply { type = this@DataChartActivity.type;this.getStuNum(classId);fragments.add(this) }
        }
        else{
            cvTitle.setTitleWithBack(resources.getString(R.string.payData), this)
            if (type==1)ApplyFragment().apply { setClassId(this@DataChartActivity.classId);fragments.add(this) }
            else TestPayFragment().apply { setClassId(this@DataChartActivity.classId);fragments.add(this) }
        }
        // The list always holds one fragment here, so the pager shows a single page.
        vpData.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }
}
