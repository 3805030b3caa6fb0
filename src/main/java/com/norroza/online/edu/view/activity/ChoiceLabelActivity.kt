/*
 * Lets the user pick up to ten labels from a list fetched from the server. getLabel parses the
 * response into Labels, and initLabel turns each one into a clickable TextView added to afLabel. A
 * click toggles the view's selected state and passes the result to selected, which keeps
 * selectLabels in step and refreshes the counter through showSelected. The commit button hands
 * control to setResultOk with a new Bundle.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_choice_label.*
import unnamed.DensityUtil
import unnamed.ToastUtils

class ChoiceLabelActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * The labels currently chosen, in click order; its size drives the ten-item limit and the
     * counter.
     */
    private var selectLabels = ArrayList<Labels>()//已选择

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_label)

        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getText(R.string.choiceLabel), this)

        getLabel()

        // Shows 0/10 before any labels arrive.
        showSelected()

        btnCommit.setOnClickListener { setResultOk(Bundle()) }

    }

    private fun initLabel(labels: ArrayList<Labels>) {
        for (k in labels.indices) {
            val label = labels[k]
            val txt = TextView(this)
            txt.text = label.name
            // The view id is the label's id, and the tag is its position in labels.
            txt.id = label.id
            txt.tag = k
            txt.setBackgroundResource(R.drawable.label_click_result)
            txt.setTextColor(ContextCompat.getColorStateList(this, R.color.pop_test_card_color))
            txt.setOnClickListener {
                // the limit only blocks new selections, deselecting stays possible
                if (selectLabels.size >= 10 && !it.isSelected) {
                    ToastUtils.showResToast(R.string.最多选择10个标签)
                } else {
                    it.isSelected = !it.isSelected
                    labels[(txt.tag) as Int]
                    selected(it.isSelected, label)
                }
            }
            txt.textSize = 12f
            // Horizontal padding is 14dp and vertical padding 7dp, converted to pixels for this
            // screen.
            val d1 = DensityUtil.dp2px(this, 14f)
            val d2 = DensityUtil.dp2px(this, 7f)
            txt.setPadding(d1, d2, d1, d2)
            afLabel.addView(txt)
        }
    }

    private fun selected(isSelected: Boolean, label: Labels) {
        if (isSelected) {
            selectLabels.add(label);showSelected();return
        }
        // Removes the first entry with a matching id; the break stops the loop right after the
        // removal, because iterating further over an ArrayList after remove could throw
        // ConcurrentModificationException.
        for (i in selectLabels) if (i.id == label.id) {
            selectLabels.remove(i);break
        }
        showSelected()
    }

    private fun showSelected() {
        tvSelect.text = "${selectLabels.size}/10 已选择"
    }

    private fun getLabel() {
        val url = Api().GET_ALL_LABEL
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp is asserted non-null; chips are built only once the list arrives, so the
                // label area starts empty.
                initLabel(GsonUtil.parseList(resp!!.data, Labels().javaClass))
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }
}
