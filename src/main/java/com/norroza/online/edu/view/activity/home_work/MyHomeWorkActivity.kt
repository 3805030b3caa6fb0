package com.norroza.online.edu.view.activity.home_work

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WrongWorkActivity
import com.norroza.online.edu.view.fragment.lesson_work.StuWorkStatusFragment

import kotlinx.android.synthetic.main.activity_my_home_work.*

/**
 * 作业
 */
class MyHomeWorkActivity:UIActivity() {

    private val TAG: String = this::class.java.name
    private val fragments: ArrayList<Fragment> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_home_work)
        init()
    }

    private fun init(){
        // The right-hand title text opens the wrong-question practice screen.
        cvTitle.setTextForView("",getString(R.string.myWork),getString(R.string.错题练习))
        // Only two pages are built, so the third option stays hidden.
        rdWork3.visibility = View.GONE
        rbCheck.visibility = View.GONE
        cvTitle.setOnClick(View.OnClickListener {
            if(it.id == R.id.titlebar_img_left){
             onBackPressed()
            } else if (it.id == R.id.titlebar_txt_right) {
                val bundle = Bundle()
                // Wrong-question practice opens with id 0 and type 2.
                bundle.putInt("id", 0)
                bundle.putInt("type", 2)
                startActivity(WrongWorkActivity().javaClass, bundle)
            }

        })

        rgWork.setOnCheckedChangeListener { radioGroup, i ->
            when (i){
               // Page order is fixed by initFragment: index 0 is workType 2 and index 1 is
               // workType 1. So rdWork1 shows workType 1 and rdWork2 shows workType 2.
               R.id.rdWork1 -> vpWork.currentItem = 1
               R.id.rdWork2 -> vpWork.currentItem = 0
               R.id.rdWork3 -> vpWork.currentItem = 2
           }
        }
        initFragment()
    }

    // The add order defines the page indexes the radio listener relies on. Reordering these adds
    // swaps the two tabs.
    private fun initFragment() {
        val fgWorking = StuWorkStatusFragment()
        val fgWork = StuWorkStatusFragment()
        val bWork = Bundle()
        val bFg = Bundle()
        bFg.putInt("workType", 2)
        fgWork.arguments = bFg
        fragments.add(fgWork)
        bWork.putInt("workType", 1)
        fgWorking.arguments = bWork
        fragments.add(fgWorking)
        vpWork.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }
}
