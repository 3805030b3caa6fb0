/*
 * Builds the exam-publishing form. After inflating the layout, it sets the title bar and then puts
 * one toggle view into each PublishExamItem row found by id. Eight rows get an IOSSwitchView and
 * the cvReExam row gets a platform Switch. Six of the IOSSwitchView rows show a toast with their
 * isOpened() value on every click, and the activity never reads these values back or stores them.
 */
package com.norroza.online.edu.view.activity.online_exam

import android.os.Bundle
import android.widget.Switch
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.IOSSwitchView
import com.norroza.online.edu.widget.PublishExamItem

/**
 * 发布在线考试
 */
class PublishOnlineExamActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_online_exam)

        this.findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.publishExam), this)
        // The activity is kept here because inside each apply block this refers to the new view,
        // not the activity.
        val context = this
        // This row and cvClient get a switch without any listener.
        this.findViewById<PublishExamItem>(R.id.cvRound).addChild(IOSSwitchView(context))
        // Inside the click lambda, this is the IOSSwitchView, so the toast reports this row's own
        // isOpened() value.
        this.findViewById<PublishExamItem>(R.id.cvConfuse).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
        this.findViewById<PublishExamItem>(R.id.cvClient).addChild(IOSSwitchView(context))
        this.findViewById<PublishExamItem>(R.id.cvReExam).addChild(Switch(context).apply { setOnCheckedChangeListener { buttonView, isChecked -> } })
        this.findViewById<PublishExamItem>(R.id.cvSetCompleteIsSubjectivity).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
        // The cvSetUpperLower, cvCompleteHalf, cvMonitorScreen and cvMonitorRecord rows repeat the
        // cvConfuse toast pattern.
        this.findViewById<PublishExamItem>(R.id.cvSetUpperLower).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
        this.findViewById<PublishExamItem>(R.id.cvCompleteHalf).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
        this.findViewById<PublishExamItem>(R.id.cvMonitorScreen).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
        this.findViewById<PublishExamItem>(R.id.cvMonitorRecord).addChild(IOSSwitchView(context).apply {
            setOnClickListener {
                showToast("toggleTo" + this.isOpened())
            }
        })
    }
}
