/*
 * Hosts a Camera2VideoFragment in video_recording_container and forwards the launching intent's
 * extras to it as the fragment's arguments.
 */
package com.norroza.online.edu.view.activity.student_care

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.student_care.Camera2VideoFragment

class VideoRecordingActivity : UIActivity() {
    private val mTAG = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_recording)
        val camera2VideoFragment = Camera2VideoFragment.newInstance()
        // Extras are passed through unchanged, or null when the intent has none.
        camera2VideoFragment.arguments = intent?.extras
        supportFragmentManager.beginTransaction().replace(R.id.video_recording_container, camera2VideoFragment).commit()
    }
}
