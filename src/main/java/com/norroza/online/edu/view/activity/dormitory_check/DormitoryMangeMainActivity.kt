/*
 * Shows a titled screen whose two radio tabs switch a view pager between two
 * DormitoryManageFragment pages, built with progress 0 and progress 1. The title's right text
 * opens CheckDormitoryFilterActivity for a result. When that screen returns OK with extras, the
 * same extras go to both fragments through setFiler, so both pages share one filter.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.dormitory_check.DormitoryManageFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*
import unnamed.AppConfig

class DormitoryMangeMainActivity : UIActivity() {

    private val tag = this::class.java.name
    private var REQ_CODE = 0X112
    private var f1: DormitoryManageFragment? = null
    private var f2: DormitoryManageFragment? = null
    private val fragments = ArrayList<Fragment>()
    /**
     * Request code that links the filter click to the check in onActivityResult.
     */
    private val REQ_FILTER = 0X102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        this.init()
    }


    private fun init() {

        cvTitle.setTitleWithBack(resources.getString(R.string.宿舍管理), this)

        //修改颜色
        cvTitle.rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
        cvTitle.rightTxtView.text = getString(R.string.filter)
        cvTitle.rightTxtView.setOnClickListener {
            val bd = Bundle()
            bd.putInt("role", 2)
            startActivityForResult(CheckDormitoryFilterActivity::class.java, bd, REQ_FILTER)
        }
        rd1.text = getString(R.string.处理中)
        rd2.text = getString(R.string.已处理)
        // The rd1 id selects page 0; any other checked id selects page 1.
        rgTab.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            if (checkedId == R.id.rd1)
                vpPager.currentItem = 0
            else
                vpPager.currentItem = 1
        }
        // The fragments list must be filled before the adapter below is built from it.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)


    }

    private fun initFragment() {
        val b1 = Bundle()
        val b2 = Bundle()
        f1 = DormitoryManageFragment()
        f2 = DormitoryManageFragment()

        b1.putInt("progress", 0)
        b2.putInt("progress", 1)
        f1?.arguments = b1
        f2?.arguments = b2
        fragments.add(f1!!)
        fragments.add(f2!!)
    }

    //筛选
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold, so a cancelled filter screen or another request code
        // leaves the fragments unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILTER && data != null) {
            val extras = data.extras
            if (extras != null) {
                f1?.setFiler(extras)
                f2?.setFiler(extras)
            }
        }
    }


    /**
     * A show value of 0 clears the right text and icon; any other value restores the filter text
     * with the btn_sx icon on its right.
     */
    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }


}
