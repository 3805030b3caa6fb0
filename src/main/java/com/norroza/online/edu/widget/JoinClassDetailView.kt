package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import unnamed.AppConfig
import unnamed.DateUtils

/**
 * Details of one request to join a class: who asked (name and role), when, and when it was
 * decided (once it has been).
 */
class JoinClassDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val padding = (15 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(padding, padding / 2, padding, padding / 2)
    }

    fun setJoinClass(joinClass: JoinClassBean) {
        removeAllViews()
        addRow(context.getString(R.string.name), joinClass.userName ?: "")
        val role = when (joinClass.userType) {
            AppConfig.typeOne -> context.getString(R.string.teacher)
            AppConfig.typeTwo -> context.getString(R.string.学生)
            else -> context.getString(R.string.widget_join_class_user)
        }
        addRow(context.getString(R.string.widget_join_class_role), role)
        addRow(context.getString(R.string.申请时间), DateUtils.formatTimestamp(joinClass.createTime, "yyyy-MM-dd HH:mm:ss"))
        if (joinClass.approvalTime > 0) {
            addRow(context.getString(R.string.审批时间), DateUtils.formatTimestamp(joinClass.approvalTime, "yyyy-MM-dd HH:mm:ss"))
        }
    }

    private fun addRow(label: String, value: String) {
        addView(TextView(context).apply {
            text = "$label：$value"
            textSize = 15f
            setTextColor(Color.parseColor("#333333"))
            setPadding(0, padding / 2, 0, padding / 2)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
