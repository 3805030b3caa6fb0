/*
 * Hosts two StuSignedListFragment pages in a NoScrollViewPager, switched by a two-button radio
 * group. init reads the JSON term record, the class id and the user id from the launch extras
 * before initFragment, which needs stuNum to be set. Both fragments get the launch extras and the
 * same term window, class and user. They differ only in the type string, "2" or "1". setRight
 * switches the title bar's right text between empty and a filter label with an icon.
 * onActivityResult stores filter values returned for REQ_CODE.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.study_analyze.StuSignedListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

class StuSignListActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * onActivityResult matches this request code before it reads the returned filter values.
     */
    private var REQ_CODE = 274
    private var classId = -1
    private var userId = -1
    private var stuNum: ResSchoolNum? = null
    private val fragments = ArrayList<Fragment>()
    /**
     * f1 is added first, so it is pager page 0, shown for rd1, and it gets type "2".
     */
    private val f1 = StuSignedListFragment()
    /**
     * f2 is added second, so it is pager page 1, shown for rd2, and it gets type "1".
     */
    private val f2 = StuSignedListFragment()
    private var classIds = ""
    private var offlineCourseId = ""
    private var start = ""
    private var end = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.签到列表), this)
        findViewById<RadioButton>(R.id.rd1).text = resources.getText(R.string.classSignIn)
        findViewById<RadioButton>(R.id.rd2).text = resources.getText(R.string.lessonSignIn)
        // This must run before initFragment, which dereferences stuNum with !!.
        intent.extras?.let { it ->
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            // getInt without a default gives 0 when a key is absent, and this applies to both ids.
            classId = it.getInt("classId")
            userId = it.getInt("userId")
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
        }
        // rd1 selects page 0, and any other checked id selects page 1.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, id ->
            if (id == R.id.rd1) {
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
            } else {
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
        // fragments must be filled before the pager adapter is built from that list.
        initFragment()
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        f1.arguments = intent.extras
        // The term window and ids are set on the fragment before it is attached to the pager.
        f1.setTime(stuNum!!.startDate, stuNum!!.endDate, classId.toString(), userId, "2")
        fragments.add(f1)

        f2.arguments = intent.extras
        f2.setTime(stuNum!!.startDate, stuNum!!.endDate, classId.toString(), userId, "1")
        fragments.add(f2)
    }

    private fun setRight(show: Int) {//0隐藏
        if (show == 0) {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = ""
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = resources.getString(R.string.filter)
            val img = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws a drawable only if its bounds are set, so the bounds are
            // sized to the icon's minimum width and height.
            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setCompoundDrawables(null, null, img, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to REQ_CODE is read. Keys that are missing from it become empty
        // strings.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            data?.extras?.let { it ->
                classIds = it.getString("classId", "")
                offlineCourseId = it.getString("lessonId", "")
                end = it.getString("end", "")
                start = it.getString("start", "")
            }
        }
    }
}
