/*
 * Extensions that show a Button, then hide it after a positive delay, as GONE or INVISIBLE; a zero
 * or negative delay hides it at once.
 */
package unnamed

import android.view.View
import android.widget.Button

/**
 * 延后时间 消失
 */
fun Button.delayGone(delayMillionSecond: Long) {
    if (delayMillionSecond > 0) {
        visibility = View.VISIBLE
        // Runs on the UI thread after the delay, and nothing here cancels it.
        postDelayed({
            visibility = View.GONE
        }, delayMillionSecond)
    } else {
        visibility = View.GONE
    }

}

/**
 * 延后时间 不可见
 */
fun Button.delayInVisible(delayMillionSecond: Long) {
    if (delayMillionSecond > 0) {
        visibility = View.VISIBLE
        postDelayed({
            visibility = View.INVISIBLE
        }, delayMillionSecond)
    } else {
        visibility = View.INVISIBLE
    }

}
