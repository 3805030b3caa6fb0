/*
 * Cloud-class home screen: a title bar with a back action and two text items, which open
 * CloudRadioActivity and CloudCourseActivity.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.os.Bundle
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 云课堂首页
 */
class CloudCourseMainActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_course_main)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.cloud_class),this)

        // Each item builds a throwaway instance only to get its javaClass for startActivitys.
        findViewById<TextView>(R.id.tvItem1).setOnClickListener {
            startActivitys(CloudRadioActivity().javaClass)
        }
        findViewById<TextView>(R.id.tvItem2).setOnClickListener {
            startActivitys(CloudCourseActivity().javaClass)
        }
    }
}
