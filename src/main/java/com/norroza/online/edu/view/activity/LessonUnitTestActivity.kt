/*
 * Shows a unit test as a swipeable set of question pages, built from a JSON list in the "test"
 * extra, with one LessonUnitTestView per question. Choosing any option on a page reveals that
 * page's explanation. The bottom button reads next until the last page, where it reads complete
 * and leaves the screen. The answer card is a popup that lists every question in a grid,
 * highlights the current page and jumps to whichever question is tapped. ques and views are filled
 * once, in the same order, so pager position i always matches ques[i].
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UnitTesting
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.common.adapter.UnitTestCardAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.LessonUnitTestView
import kotlinx.android.synthetic.main.activity_lesson_unit_test.*
import unnamed.DensityUtil
import unnamed.txtRes

/**
 * 单元测试
 */
class LessonUnitTestActivity : UIActivity() {

    /**
     * Pages for the pager, added in the same order as ques.
     */
    private val views = arrayListOf<View>()
    private val ques :ArrayList<UnitTesting> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_unit_test)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.单元测试),this)

        intent.extras?.apply {
            // With no extras nothing is parsed, ques stays empty and the pager gets no pages.
            ques.addAll(GsonUtil.parseList(getString("test"),UnitTesting::class.java))
        }

        // Must run after parsing, since it builds one page for each loaded question.
        setView()

        findViewById<ViewPager>(R.id.vpTest).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Example: with 3 questions, positions 0 and 1 show next and position 2, the last,
                // shows complete.
                if (ques.size > position+1){
                    btnNext.txtRes(R.string.next)
                }else{
                    btnNext.txtRes(R.string.complete)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        tvTestCard.setOnClickListener {
            showAnswerCard()
        }

        btnNext.setOnClickListener {
            // On the last page the button leaves the screen instead of advancing; with 3
            // questions, currentItem 2 plus 1 equals 3.
            if (vpTest.currentItem+1 == ques.size){
                onBackPressed()
            }else
                vpTest.currentItem = vpTest.currentItem+1
        }

    }

    private fun setView() {
        ques.forEach {
            val view = LessonUnitTestView(this)
            view.initQues(it)
            view.setOnOptionClick(object :LessonUnitTestView.OnOptionClickListener{
                override fun onOptionClick(answer: String) {
                    // The chosen answer is not kept here; a tap only shows this page's
                    // explanation.
                    view.setParseShow()
                }
            })
            views.add(view)
        }
        vpTest.adapter = MyPagerAdapter(views)
        llBottom.visibility = View.VISIBLE
        // The page listener reacts only to page changes, so the label for the first page is set
        // here; a single question starts on complete.
        if (ques.size>1)
            btnNext.txtRes(R.string.next)
        else
            btnNext.txtRes(R.string.complete)
    }

    private fun showAnswerCard(){
        // The dismiss listener below clears this selection again, however the popup is closed.
        tvTestCard.isSelected = true
        val view = layoutInflater.inflate(R.layout.pop_test_card,null)
        val rvAnswerCard = view.findViewById<RecyclerView>(R.id.rvAnswerCard)
        // The card's Submit is the homework screens'; a unit test has nothing to submit.
        (view.findViewById<View>(R.id.btCommit).parent as View).visibility = View.GONE
        // Seven questions per row, separated by 10dp white dividers.
        rvAnswerCard.layoutManager = GridLayoutManager(this,7)
        rvAnswerCard.addItemDecoration(
        DividerGridItemDecoration(this, DensityUtil.dp2px(this, 10f),resources.getColor(
            R.color.white
        )))
        val adapter = UnitTestCardAdapter(ques)
        rvAnswerCard.adapter = adapter
        // Highlights the question of the page currently shown.
        adapter.setFocusItem(vpTest.currentItem)

        val layoutParams = rvAnswerCard.layoutParams
        // Gives the grid a fixed height of 370dp.
        layoutParams.height = DensityUtil.dp2px(this,370f)
        rvAnswerCard.layoutParams = layoutParams

        // Full-screen popup with a transparent background, so the inflated root covers the whole
        // window.
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        pop.setBackgroundDrawable(getDrawable(
            R.drawable.transparent
        ))
        pop.isOutsideTouchable = true
        pop.showAtLocation(window.decorView, Gravity.CENTER,0,0)

        // A tap anywhere on the root outside the list closes the card.
        view.setOnClickListener { pop.dismiss() }

        // The empty listener lets the list take taps on its own area, so they do not reach the
        // root's dismiss handler.
        rvAnswerCard.setOnClickListener {  }

        pop.setOnDismissListener {
            tvTestCard.isSelected = false
        }

        adapter.setOnItemClickListener(object : UnitTestCardAdapter.UnitTestCardItemListener{
            override fun onItemClicked(pos: Int, data: UnitTesting) {
                // Changing the page also fires onPageSelected, which updates the button label.
                vpTest.currentItem = pos
                pop.dismiss()
            }

        })
    }
}
