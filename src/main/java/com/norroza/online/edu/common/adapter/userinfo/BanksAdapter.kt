/*
 * Shows the user's saved bank cards as swipeable rows in a RecyclerView, each with a coloured
 * background, a default badge, the bank name, a masked card number and a logo. The caller supplies
 * the list and a click listener, and can later swap in a new list through updateList, which
 * redraws every row. Each bound row routes its taps back to the listener as a type code plus the
 * row position, so the host screen decides what deleting or selecting a card does.
 */
package com.norroza.online.edu.common.adapter.userinfo

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.widget.SwipeMenuLayout
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

/**
 * 我的银行卡
 */
class BanksAdapter(private var list: ArrayList<BankInfo>, private val context: Context) :
    RecyclerView.Adapter<BanksAdapter.MeBranchViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and taps before then are ignored because
     * of the safe call.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Keeps the passed list itself rather than a copy and rebinds every row, since no per-item
     * change information is computed.
     */
    fun updateList(data: ArrayList<BankInfo>) {
        this.list = data
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        /**
         * Type is -1 when the row's delete button is tapped and 0 when the card body is tapped.
         */
        fun onItemClicked(type: Int, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeBranchViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_bank_card,
            parent, false
        )

        return MeBranchViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MeBranchViewHolder, position: Int) {
        val item = list[position]
        // Stores the bound position on the row view so other code holding only the view can
        // recover its index.
        holder.itemView.tag = position

        // Card background colour depends on which group the bank abbreviation belongs to
        val drawable: Drawable =
            if (AppConfig.BANK_BLUE.contains(item.bankNameAbbr)) {
                // The groups are checked in order blue, green, orange, so the first group
                // containing the abbreviation wins; one found in none of them falls through to
                // red.
                context.resources.getDrawable(R.drawable.blue_bank_bg)
            } else if (AppConfig.BANK_GREEN.contains(item.bankNameAbbr)) {
                context.resources.getDrawable(R.drawable.green_bank_bg)
            } else if (AppConfig.BANK_ORANGE.contains(item.bankNameAbbr)) {
                context.resources.getDrawable(R.drawable.orange_bank_bg)
            } else {
                context.resources.getDrawable(R.drawable.red_bank_bg)
            }

        holder.rlItem.background = drawable

        // Only the exact string "0" hides the badge; any other value, such as "1" or an empty
        // string, shows it.
        holder.tvDefault.visibility =
            if (item.isDefault == "0") View.GONE else View.VISIBLE
        holder.tvName.text = item.bankName
        // The raw number is not shown, only the masked form produced by TextStyleUtils.
        holder.tvNum.text = TextStyleUtils.maskBankCard(item.cardNumber)

        ImageLoader2.loadImageWithCache(context, holder.ivImg, item.urlLogo)

        holder.tvDelete.setOnClickListener {
            // Uses the position captured when this row was bound, not one looked up at tap time.
            listener?.onItemClicked(-1, position)
        }

        holder.rlItem.setOnClickListener {
            listener?.onItemClicked(0, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up each child view once when the holder is created, so binding a recycled row only
     * reassigns values.
     */
    inner class MeBranchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDelete: TextView = itemView.findViewById(R.id.tv_delete)
        var swp: SwipeMenuLayout = itemView.findViewById(R.id.swpLayout)
        var tvDefault: TextView = itemView.findViewById(R.id.tvDefault)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvNum: TextView = itemView.findViewById(R.id.tvNum)
        var ivImg: CircleImageView = itemView.findViewById(R.id.ivImg)
        var rlItem: LinearLayout = itemView.findViewById(R.id.llItem)
    }
}
