/*
 * Hosts one of two schedule-choosing fragments in a shared container, chosen by the "type" integer
 * in the launching intent's extras. The whole extras bundle is handed to the chosen fragment as
 * its arguments, so the fragment reads whatever keys the caller supplied.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.class_schedule.TChoiceScheduleFragment
import com.norroza.online.edu.view.fragment.class_schedule.TTargetScheduleFragment
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 类名：TChoiceLessonActivity
 * 包名：com.norroza.online.edu.view.activity.class_schedule
 * 说明：调课对象页面/选择调课课程页面
 */
class TChoiceLessonActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_major_type)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择调课课程表), this)

        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            // Without extras no fragment is added, and the screen shows only the title bar and an
            // empty container.
            if (bundle != null) {
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Type 1 shows TChoiceScheduleFragment. Any other value shows
                // TTargetScheduleFragment, including a missing key, for which getInt returns 0.
                when (bundle.getInt("type")) {
                    1 -> {
                        val fragment = TChoiceScheduleFragment()
                        fragment.arguments = bundle
                        transaction.add(R.id.fragmentlayout, fragment)
                    }
                    else -> {
                        val fragment = TTargetScheduleFragment()
                        fragment.arguments = bundle
                        transaction.add(R.id.fragmentlayout, fragment)
                    }
                }
                transaction.commit()
            }
        }
    }
}
