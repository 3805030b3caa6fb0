/*
 * Shows a menu of up to four entries for one class. The title, labels and visible entries depend
 * on dataType from the intent. Three entries open DataChartActivity with a type of 1, 2 or 3; the
 * report entry opens TestClassListActivity. Each passes classId and dataType on in a Bundle.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.psychological_test.TestClassListActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.ToastUtils

class ChoiceDataTypeActivity : UIActivity() {
    private var classId = -1//班级ID
    private var dataType = 1//1-学习数据 2-缴费数据

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_data_type)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent.extras?.let {
            // getInt returns 0 for a missing key. So an intent with extras but no classId or
            // dataType gives 0, not the field defaults, and dataType 0 takes the else branch.
            classId = it.getInt("classId")
            dataType = it.getInt("dataType")
        }
        when (dataType) {
            1 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.studyData), this)
            }
            // Report mode: the three chart entries are hidden and only the test-report entry is
            // shown.
            3 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.report_manager), this)
                with(findViewById<TextView>(R.id.ivWork)) { visibility = View.GONE }
                with(findViewById<TextView>(R.id.ivTest)) { visibility = View.GONE }
                with(findViewById<TextView>(R.id.ivOnline)) { visibility = View.GONE }
                with(findViewById<TextView>(R.id.ivTestReport)) { visibility = View.VISIBLE }
            }
            else -> {
                // Any value other than 1 or 3, such as 2, is payment mode. The first two entries
                // get the two payment type labels and the online entry is hidden.
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.payData), this)
                with(findViewById<TextView>(R.id.ivWork)) { text = resources.getString(R.string.payType1) }
                with(findViewById<TextView>(R.id.ivTest)) { text = resources.getString(R.string.payType2) }
                with(findViewById<TextView>(R.id.ivOnline)) { visibility = View.GONE }
            }
        }

        findViewById<TextView>(R.id.ivWork).setOnClickListener {
            with(Bundle()) {
                putInt("type", 1)
                putInt("classId", classId)
                putInt("dataType", dataType)
                startActivity(DataChartActivity().javaClass, this)
            }
        }
        findViewById<TextView>(R.id.ivTest).setOnClickListener {
            // In payment mode the second entry shows a coming-soon toast and does not open a
            // chart.
            if (dataType == 2) {
                ToastUtils.showFormattedToast("敬请期待")
                return@setOnClickListener
            }
            with(Bundle()) {
                putInt("type", 2)
                putInt("classId", classId)
                putInt("dataType", dataType)
                startActivity(DataChartActivity().javaClass, this)
            }
        }
        findViewById<TextView>(R.id.ivOnline).setOnClickListener {
            with(Bundle()) {
                putInt("type", 3)
                putInt("classId", classId)
                putInt("dataType", dataType)
                startActivity(DataChartActivity().javaClass, this)
            }
        }
        findViewById<TextView>(R.id.ivTestReport).setOnClickListener {
            with(Bundle()) {
                // Sends type 3, the same as the online entry, but opens the test class list.
                putInt("type", 3)
                putInt("classId", classId)
                putInt("dataType", dataType)
                startActivity(TestClassListActivity().javaClass, this)
            }
        }
    }


}
