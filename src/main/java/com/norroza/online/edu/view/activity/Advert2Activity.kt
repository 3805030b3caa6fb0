/*
 * Full-screen splash that counts down about four seconds on a main-thread handler, then opens
 * HomeActivity, but only while the activity is in the foreground. canJump is shared by the
 * lifecycle callbacks and gotoMainActivity: onResume sets it and onPause clears it. A countdown
 * that ends while paused only sets the flag, so the next onResume navigates.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import android.widget.FrameLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity

class Advert2Activity : UIActivity() {

    private var canJump = false

    private var minSecond = 4


    /**
     * Each message decrements minSecond and reschedules itself one second later. Starting from 4,
     * the messages at 0, 1, 2 and 3 s bring it to 0, and the one at 4 s calls gotoMainActivity.
     */
    private var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (minSecond > 0) {
                minSecond -= 1
                sendEmptyMessageDelayed(0, 1000)

            } else {
                gotoMainActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advert2)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)//隐藏状态栏

        handler.sendEmptyMessage(0)

    }

    override fun onResume() {
        super.onResume()
        if (canJump) {
            gotoMainActivity()
        }
        // On the first resume this only enables navigation. After a pause it stays false until
        // here, so returning early does not cut the countdown short.
        canJump = true
    }

    override fun onPause() {
        super.onPause()
        canJump = false
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
        findViewById<FrameLayout>(R.id.fl_splash).removeAllViews()
    }

    private fun gotoMainActivity() {
        // When called while paused, this only sets the flag; onResume then sees true and calls
        // again to navigate.
        if (!canJump) {
            canJump = true
        } else {
            startActivity(HomeActivity::class.java)
            finish()
        }
    }

}
