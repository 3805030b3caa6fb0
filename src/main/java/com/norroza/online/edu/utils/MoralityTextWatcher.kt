/*
 * Keeps a total-score label in step with the count typed into a morality popup. After each edit it
 * multiplies the count by the item's singleScore and writes the formatted product into tvCount.
 * The label's sign comes from the adapter's MoralityType. For example, a count of 3 with
 * singleScore 1.5 gives a product of 4.5, shown after "+" for ADD and after "-" for any other
 * type.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter

import unnamed.TextStyleUtils

class MoralityTextWatcher(private val edtNum: EditText,
                          private val tvCount: TextView,
                          private val context: Context,
                          private val item: ResMoralityItem.ListBean,
                          private val type: MoralityItemAdapter.MoralityType) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        //"共计：+ 99.9分"
        val value = edtNum.text.toString().trim()
        // An empty or blank field shows the label with a per-unit suffix instead of a total, so
        // clearing the input resets the line without parsing anything.
        if (value.isEmpty()) {
            tvCount.text = context.getString(R.string.共计) + " 分/${item.unit} "
        } else {
            val times = value.toLong()
            // Only ADD gets a plus sign; every other type shows the same magnitude behind a minus
            // sign.
            if (type == MoralityItemAdapter.MoralityType.ADD) {
                tvCount.text = context.getString(R.string.共计) +
                        " +${TextStyleUtils.formatDoubleTwoDecimals(times * item.singleScore)} 分"
            } else {
                tvCount.text = context.getString(R.string.共计) +
                        " -${TextStyleUtils.formatDoubleTwoDecimals(times * item.singleScore)} 分"
            }
        }
    }

    /**
     * Only the text after an edit matters, so this callback and onTextChanged do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
