/*
 * Lets the user choose a question category from a label tree fetched from the server. getLabels
 * replaces data and calls setView, which shows the top-level rows whose names match and stores
 * each label's position in data as the row's tag. Clicking rlSxks uses that tag to open a
 * full-screen popup of the label's child categories, built as padded TextViews. Choosing one
 * closes the popup and starts TypeActivity for a result with the child under "obj". A RESULT_OK
 * reply to that request passes its extras on through setResultOk.
 */
package com.norroza.online.edu.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.QuesLabel
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DensityUtil
import unnamed.ToastUtils

/**
 * 题目类型选择
 */
class QuesTypeActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * A single bundle is reused for every popup choice, and each choice overwrites the "obj"
     * entry.
     */
    private val bundle = Bundle()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_type)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.ques_type), this)
        with(findViewById<RelativeLayout>(R.id.rlSxks)) {
            setOnClickListener {
                // The tag is set only in setView, so this lookup relies on getLabels having
                // returned a label whose name matched this row.
                val tag = it.tag as Int
                val labelSxks = data[tag]
                showPop(labelSxks.childCategoryList)
            }
        }
        with(findViewById<RelativeLayout>(R.id.rlZyks)) {
            setOnClickListener {
            }
        }
        getLabels()
    }

    var data = arrayListOf<QuesLabel>()
    private fun getLabels() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QUES_LABEL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp == null) {
                    throw NullPointerException()
                }
                // The list is replaced rather than extended, so the indexes that setView stores as
                // tags point into this new list.
                data = GsonUtil.parseList(resp.data, QuesLabel().javaClass)

                setView()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    private fun setView() {

        data.forEach {
            // A label named 自学考试 is tied to rlZyks, and one named 升学考试 is tied to rlSxks.
            if (it.name == "自学考试") {
                findViewById<RelativeLayout>(R.id.rlZyks).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlZyks).tag = data.indexOf(it)
            } else if (it.name == "升学考试") {
                findViewById<RelativeLayout>(R.id.rlSxks).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSxks).tag = data.indexOf(it)
            }
        }
    }

    private fun showPop(items: ArrayList<QuesLabel>) {
        val parent = layoutInflater.inflate(R.layout.pop_ques_label, null)
        val layout = parent.findViewById<AutoFlowLayout>(R.id.afvQues)

        val pop = PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Setting a background together with isOutsideTouchable below lets touches outside the
        // window dismiss it.
        val dw = resources.getDrawable(R.drawable.transparent)
        for (i in items.indices) {
            //创建标签
            val item = items[i]
            val tvLabel = TextView(this)
            with(tvLabel) {
                text = item.name
                // The view id is set to the category id, while the tag below holds the item's
                // position in items.
                id = item.id

                tag = i

                setBackgroundResource(R.drawable.label_click_result)
                setTextColor(ContextCompat.getColorStateList(this@QuesTypeActivity, R.color.pop_test_card_color))

                setOnClickListener {
                    pop.dismiss()
                    bundle.putSerializable("obj", items[it.tag as Int])
                    // Request code 1 is the only code that onActivityResult forwards.
                    startActivityForResult(TypeActivity().javaClass, bundle, 1)
                }
                setTextSize(12f)
                // The padding of 14 dp horizontally and 7 dp vertically is converted to pixels for
                // this screen's density.
                val paddingHorizontal = DensityUtil.dp2px(this@QuesTypeActivity, 14f)
                val paddingVertical = DensityUtil.dp2px(this@QuesTypeActivity, 7f)
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

            }
            layout.addView(tvLabel)

            layout.setOnClickListener {

            }
        }
        // Because the popup fills the screen, tapping its empty area dismisses it, and label
        // clicks are handled by the labels' own listeners.
        parent.setOnClickListener {
            pop.dismiss()
        }
        pop.apply {
            setBackgroundDrawable(dw)
            isOutsideTouchable = true
            // The popup is anchored just below the title bar.
            showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code or request code is ignored, and nothing is forwarded when the
        // returned intent or its extras is null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                data?.extras?.run {
                    setResultOk(this)
                }
            }
        }
    }
}
