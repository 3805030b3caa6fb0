/*
 * Builds choice popups over a BaseChoiceAdapter list and passes the picked items or position back
 * through a listener. Each method inflates a layout and wires a RecyclerView to the adapter. It
 * then hooks up the title, close and confirm views and returns the PopupWindow without showing it,
 * so the caller must position and show it. Results go to the listener together with the popup,
 * which stays open, so dismissing it after a pick is the listener's job.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.base.BaseChoiceObj
import com.norroza.online.edu.common.adapter.BaseChoiceAdapter

import unnamed.BitmapUtils
import unnamed.ToastUtils

object PopListUtils {
    /**
     * Receives the adapter's selected items when confirm is pressed with at least one item
     * selected, plus the popup so the receiver can dismiss it.
     */
    interface MultiChoiceListener<T : BaseChoiceObj> {
        fun onResult(list: List<T>, pop: PopupWindow)
    }

    /**
     * Receives the adapter's selected position, from an item tap or from confirm, plus the popup
     * to dismiss.
     */
    interface SingleChoiceListener {
        fun onResult(pos: Int, pop: PopupWindow)
    }

    /**
     * Multi-choice popup with cancel and confirm buttons, which are made visible here; nothing is
     * reported until confirm is pressed with a non-empty selection.
     */
    fun <T : BaseChoiceObj> showMultiPop(context: Context, title: String, list: ArrayList<T>,
                                       listener: MultiChoiceListener<BaseChoiceObj>
    ): PopupWindow {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_round2_list, null)
        val mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bg = context.resources.getDrawable(R.drawable.transparent)

        val closeBtn = view.findViewById<TextView>(R.id.tv_close)
        val titleTv = view.findViewById<TextView>(R.id.tv_pop_list_title)
        val cancelBtn = view.findViewById<TextView>(R.id.tv_pop_list_cancel)
        val ll = view.findViewById<LinearLayout>(R.id.ll_bottom)
        val confirmBtn = view.findViewById<TextView>(R.id.tv_pop_list_confirm)

        cancelBtn.text = context.getString(R.string.cancel)
        confirmBtn.text = context.getString(R.string.confirm)
        titleTv.text = title
        cancelBtn.visibility = View.VISIBLE
        confirmBtn.visibility = View.VISIBLE
        titleTv.visibility = View.VISIBLE
        ll.visibility = View.GONE

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_pop_list_title)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = BaseChoiceAdapter(list)
        adapter.setSingleModel(0, BitmapUtils().getDrawableWithBounds(context, R.drawable.icon_item_checked))
        recyclerView.adapter = adapter

        confirmBtn.setOnClickListener {
            // An empty selection shows a toast instead of calling the listener; the toast text is
            // the title with a fixed word in front, e.g. title "X" gives "请X".
            if (adapter.getSelectedArr().isEmpty()) {
                ToastUtils.showFormattedToast("请$title")
            } else {
                // The selection is read again here and passed on as is; the popup is not
                // dismissed.
                listener?.onResult(adapter.getSelectedArr(), mPopupWindow)
            }
        }
        // Close and cancel only dismiss, and never call the listener.
        closeBtn.setOnClickListener { mPopupWindow.dismiss() }
        cancelBtn.setOnClickListener { mPopupWindow.dismiss() }
        // With a background drawable set and the window focusable and outside-touchable, a touch
        // outside the popup or the back key dismisses it; only the last isOutsideTouchable
        // assignment takes effect.
        mPopupWindow.setBackgroundDrawable(bg)
        //设置点击popupwindow外屏幕其它地方消失
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        return mPopupWindow
    }

    /**
     * Single-choice popup where tapping an item reports at once; the optional rvItem picks the row
     * layout and the optional subTitles are forwarded to the adapter.
     */
    fun <T : BaseChoiceObj> showSinglePop(context: Context, title: String, list: ArrayList<T>,
                                          listener: SingleChoiceListener?,
                                          rvItem: Int = R.layout.source_type_txt_item,
                                          subTitles: List<String>? = null
    ): PopupWindow {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_round2_list, null)
        val mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bg = context.resources.getDrawable(R.drawable.transparent)

        val closeBtn = view.findViewById<TextView>(R.id.tv_close)
        val titleTv = view.findViewById<TextView>(R.id.tv_pop_list_title)
        val cancelBtn = view.findViewById<TextView>(R.id.tv_pop_list_cancel)
        val ll = view.findViewById<LinearLayout>(R.id.ll_bottom)
        val confirmBtn = view.findViewById<TextView>(R.id.tv_pop_list_confirm)

        titleTv.text = title

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_pop_list_title)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = BaseChoiceAdapter(list, rvItem)
        adapter.setSubTitles(subTitles)
        adapter.setOnItemClickListener(object : BaseChoiceAdapter.OnChoiceItemClickListener {
            override fun onItemClicked(pos: Int) {
                // Reports adapter.getSelectedPos() rather than the tapped pos argument, so the
                // result is whatever position the adapter holds as selected.
                listener?.onResult(adapter.getSelectedPos(), mPopupWindow)
            }
        })
        recyclerView.adapter = adapter

        // Confirm reports the same position as an item tap, with no check that anything is
        // selected.
        confirmBtn.setOnClickListener {
            listener?.onResult(adapter.getSelectedPos(), mPopupWindow)
        }
        // Only the close view dismisses here; cancel gets no click handler in this method.
        closeBtn.setOnClickListener { mPopupWindow.dismiss() }

        mPopupWindow.setBackgroundDrawable(bg)
        //设置点击popupwindow外屏幕其它地方消失
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        return mPopupWindow
    }

    /**
     * Drop-down variant that wraps its content in both directions and uses the adapter's default
     * row layout; it reports positions the same way showSinglePop does.
     */
    fun <T : BaseChoiceObj> showSingleMenuPop(context: Context, title: String, list: List<T>,
                                          listener: SingleChoiceListener?
    ): PopupWindow {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_drop_down_menu, null)
        val mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bg = context.resources.getDrawable(R.drawable.round_view_bg)

        // The caller's read-only List is copied into a new ArrayList, so the adapter gets its own
        // list.
        val tempArr = arrayListOf<T>()
        tempArr.addAll(list)

        val closeBtn = view.findViewById<TextView>(R.id.tv_close)
        val titleTv = view.findViewById<TextView>(R.id.tv_pop_list_title)
        val cancelBtn = view.findViewById<TextView>(R.id.tv_pop_list_cancel)
        val ll = view.findViewById<LinearLayout>(R.id.ll_bottom)
        val confirmBtn = view.findViewById<TextView>(R.id.tv_pop_list_confirm)

        titleTv.text = title

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_pop_list_title)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = BaseChoiceAdapter(tempArr)
        adapter.setOnItemClickListener(object : BaseChoiceAdapter.OnChoiceItemClickListener {
            override fun onItemClicked(pos: Int) {
                listener?.onResult(adapter.getSelectedPos(), mPopupWindow)
            }
        })
        recyclerView.adapter = adapter
        // Sets the inflated root to opaque white, replacing any background color the layout
        // defines.
        view.setBackgroundColor(Color.parseColor("#FFFFFFFF"))

        confirmBtn.setOnClickListener {
            listener?.onResult(adapter.getSelectedPos(), mPopupWindow)
        }
        closeBtn.setOnClickListener { mPopupWindow.dismiss() }

        mPopupWindow.setBackgroundDrawable(bg)
        //设置点击popupwindow外屏幕其它地方消失
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        return mPopupWindow
    }
}
