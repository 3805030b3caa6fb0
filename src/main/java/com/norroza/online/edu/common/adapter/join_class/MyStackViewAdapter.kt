/*
 * Supplies bank-card views to an adapter-based widget from a fixed list of BankInfo items,
 * building every view from item_bank_card. Each card gets a background picked from the bank's
 * short name, plus the bank name and masked card number with AppConfig.updateMarker removed, and a
 * logo loaded through ImageLoader2. Taps on the card body go to the listener set through
 * setOnClick, with the position and the item.
 */
package com.norroza.online.edu.common.adapter.join_class

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.user_info.BankInfo

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

/**
 * 银行卡，选择银行卡
 */
// 选择银行卡 图标和文字背景
class MyStackViewAdapter(
    private val dataList: List<BankInfo>,
    private val context: Context
) : BaseAdapter() {

    override fun getCount(): Int = dataList.size

    override fun getItem(position: Int): Any = dataList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new view is inflated on every call and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        val view = LayoutInflater.from(context).inflate(R.layout.item_bank_card, null)

        val tvDefault = view.findViewById<TextView>(R.id.tvDefault)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvNum = view.findViewById<TextView>(R.id.tvNum)
        val ivImg = view.findViewById<CircleImageView>(R.id.ivImg)
        val layout = view.findViewById<LinearLayout>(R.id.llItem)

        val t = dataList[position]
        // 按银行简称所在的分组选择卡片背景
        val bankName = t.bankNameAbbr
        // The groups are tested in the order blue, green, orange, so a short name found in more
        // than one group takes the first match. A name found in none of them falls back to red.
        layout.background = when {
            AppConfig.BANK_BLUE.contains(bankName) ->
                context.resources.getDrawable(R.drawable.blue_bank_bg)
            AppConfig.BANK_GREEN.contains(bankName) ->
                context.resources.getDrawable(R.drawable.green_bank_bg)
            AppConfig.BANK_ORANGE.contains(bankName) ->
                context.resources.getDrawable(R.drawable.orange_bank_bg)
            //其他
            else -> context.resources.getDrawable(R.drawable.red_bank_bg)
        }
        tvName.text = t.bankName.replace(AppConfig.updateMarker, "")
        tvNum.text =
            TextStyleUtils.maskBankCard(t.cardNumber.replace(AppConfig.updateMarker, ""))

        // 设置银行卡图标
        ImageLoader2.loadImageWithCache(context, ivImg, t.urlLogo)

        // The listener is read when the tap happens, not when the view is built, so views created
        // before setOnClick still report to it. With no listener set, a tap does nothing.
        layout.setOnClickListener {
            onClick?.onClick(position, t)
        }

        return view
    }

    private var onClick: OnItemClickListener? = null

    fun setOnClick(onClick: OnItemClickListener) {
        this@MyStackViewAdapter.onClick = onClick
    }

    interface OnItemClickListener {
        fun onClick(position: Int, data: BankInfo)
    }
}
