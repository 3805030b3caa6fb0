/*
 * Shows rectification records in two pager tabs, each an AbarbeitungListFragment that gets the
 * launching intent's extras plus a status of 0 or 1. The radio group switches the pager page, and
 * the title bar's right text opens a filter screen. When that screen returns OK, the chosen time
 * range and campus and area ids are written into the intent's extras. The filter result's extras
 * are then passed to both fragments through setBundleNotify.
 */
package com.norroza.online.edu.view.activity.images_manage.abarbeitung

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

/**
 * 整改记录
 */
class AbarbeitungMainActivity : UIActivity() {

    /**
     * Both tab fragments are kept as fields so notifyFrg can reach them after a filter result.
     */
    private var notAbarbeitungFragment: AbarbeitungListFragment ?= null
    private var hasAbarbeitungFragment : AbarbeitungListFragment?= null
    private val fragments = mutableListOf<Fragment>()

    /**
     * Request code that tags the filter screen's result so onActivityResult can tell it apart.
     */
    private val reqFilter = 0x101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        // Type is null when the intent has no extras; that case falls to the else branch and gets
        // the classroom title.
        val type = intent.extras?.getInt("type")
        val bar = findViewById<CustomTitleBar>(R.id.cvTitle)
        // Types 1 and 3 both get the dormitory title; 2 and any other value get the classroom
        // title.
        bar.setTitleWithBack(when(type){
            1 -> resources.getString(R.string.dormitoryAbarbeitung)
            2-> resources.getString(R.string.classroomAbarbeitung)
            3-> resources.getString(R.string.dormitoryAbarbeitung)
            else -> resources.getString(R.string.classroomAbarbeitung)
        },this)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = getString(R.string.filter)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivityForResult(AberbeitungFilterActivity::class.java,intent.extras!!,reqFilter)
            }
        })
        findViewById<RadioButton>(R.id.rd1).text = getString(R.string.notAbarbeitung)
        findViewById<RadioButton>(R.id.rd2).text = getString(R.string.hasAbarbeitung)
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any checked id other than rd1 shows page 1.
                when(checkedId){
                    R.id.rd1 -> findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                    else -> findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                }
            }
        })
        initFragment()
        // Must follow initFragment so the list already holds both fragments in tab order.
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments as ArrayList<Fragment>)
    }

    private fun initFragment() {
        notAbarbeitungFragment = AbarbeitungListFragment()
        hasAbarbeitungFragment = AbarbeitungListFragment()
        notAbarbeitungFragment?.arguments = intent.extras
        hasAbarbeitungFragment?.arguments = intent.extras
        // Status 0 is the first tab (position 0) and status 1 the second, matching the order in
        // which they are added to fragments.
        notAbarbeitungFragment?.arguments?.putInt("status",0)
        hasAbarbeitungFragment?.arguments?.putInt("status",1)
        fragments.add(notAbarbeitungFragment!!)
        fragments.add(hasAbarbeitungFragment!!)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results for other request codes are ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != reqFilter){
            return
        }
        // A missing start or end value is stored as 0.
        intent.extras?.putLong("start",data!!.getLongExtra("start",0L))
        intent.extras?.putLong("end",data!!.getLongExtra("end",0L))
        intent.extras?.putString("campusIds",data!!.getStringExtra("campusIds"))
        intent.extras?.putString("areaIds",data!!.getStringExtra("areaIds"))
        // Both tabs get the same filter bundle, so they stay filtered alike.
        notifyFrg(data?.extras)
    }

    private fun notifyFrg(b:Bundle?){
        notAbarbeitungFragment?.setBundleNotify(b)
        hasAbarbeitungFragment?.setBundleNotify(b)
    }
}
