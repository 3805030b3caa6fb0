/*
 * Shows a list of ResQuesBankList items as inflated item_ques_bank rows and reports the item of a
 * tapped row through mListener. Binding only sets the click listener, and the holder keeps no view
 * references, so each row shows only what the layout itself contains.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.online_ques_bank.model.ResQuesBankList

class MyQuestionBankAdapter(private var mDataList: List<ResQuesBankList>) : RecyclerView.Adapter<MyQuestionBankAdapter.ViewHolder>() {

    /**
     * Set by the owner to receive row taps. While it is null, taps do nothing.
     */
    var mListener: ((ResQuesBankList) -> Unit)? = null
    private var editable = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is captured at each bind, so a recycled row reports the item for its latest
        // position.
        val item = mDataList[position]
        holder.itemView.setOnClickListener {
            mListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_ques_bank, parent, false)
        )
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

}
