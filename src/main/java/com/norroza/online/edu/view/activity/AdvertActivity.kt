/*
 * Splash screen that shows a remote advert image and a skip label counting down from six seconds,
 * then moves to HomeActivity. The handler ticks once a second and calls toHome at zero; tapping
 * the label calls toHome early. toHome cancels pending ticks so the countdown cannot navigate a
 * second time. If the launch only brought an existing task to the front, the activity finishes
 * before showing anything.
 */
package com.norroza.online.edu.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import unnamed.DateUtils
import com.bumptech.glide.Glide

class AdvertActivity : UIActivity() {

    private val tag = javaClass.name
    private var minSecond = 6

    private var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (minSecond > 0) {
                findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                // The pre-decrement shows the remaining count: starting from 6, the label reads 5s
                // at 0 s and 0s at 5 s, and the tick at 6 s finds zero and goes home.
                findViewById<TextView>(R.id.tvTime).text = "${--minSecond}s"
                sendEmptyMessageDelayed(0, 1000)

            } else {
                findViewById<TextView>(R.id.tvTime).text = getString(R.string.jump)
                toHome()

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // When the launch only brought an existing task forward, finish at once so the splash does
        // not appear again over the running app.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_advert)
        init()


    }

    private fun init() {

        // The image index cycles through 1 to 3 with the day value; for example, 14 % 3 + 1 = 3.
        Glide.with(this as FragmentActivity)
                .load("https://oss.edu.example/00manage/kaiping0${DateUtils.dayOfMonth() % 3 + 1}.jpg")
                .into(findViewById<ImageView>(R.id.ivAdvert))


        handler.sendEmptyMessage(0)

        findViewById<TextView>(R.id.tvTime).setOnClickListener {
            toHome()
        }
    }


    private fun toHome() {
        handler.removeMessages(0)
        startActivitys(HomeActivity().javaClass)
        finish()
    }

    override fun onDestroy() {
        // Clears every pending tick so the handler does not touch views or navigate after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
