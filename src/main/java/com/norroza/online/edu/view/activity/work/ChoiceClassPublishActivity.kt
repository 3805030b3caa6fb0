/*
 * Shows a class-choosing screen for publishing work. The launching intent's extras get "type" set
 * to "1" and become the arguments and type of one PublishClassesWorkFragment. That fragment is the
 * only page of the view pager. The tab row that would switch pages is hidden, so the user sees
 * just that fragment.
 */
package com.norroza.online.edu.view.activity.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.work.PublishClassesWorkFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*

/*
*	 描述：班级选择页面
*/
class ChoiceClassPublishActivity : UIActivity() {
    private val tag = javaClass.name
    private var REQ_CODE = 0x112
    private val fragments = ArrayList<Fragment>()
    private val f1 = PublishClassesWorkFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.选择班级), this)
        rd1.text = resources.getString(R.string.adminClass)
        rd2.text = resources.getString(R.string.teachClass)
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                }
                else -> {
                    vpPager.currentItem = 1
                }
            }
        }
        // Hidden because only one page is added, so there is nothing for the tabs to switch
        // between.
        rgTab.visibility = View.GONE
        initFragment()
        // initFragment must run first so the list already holds the fragment when the adapter is
        // built from it.
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        val intent = intent
        val bundle = intent.extras

        // The same Bundle object is both the fragment's arguments and what setType receives, so
        // the "type" entry added on the next line is visible through the arguments too.
        f1.arguments = bundle
        bundle?.putString("type", "1")
        // The activity must be started with extras; with none, bundle is null and the !! throws
        // here.
        f1.setType(bundle!!)
        fragments.add(f1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            if (data != null) {
                val bundle = data.extras
            }
        }
    }

    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }
}
