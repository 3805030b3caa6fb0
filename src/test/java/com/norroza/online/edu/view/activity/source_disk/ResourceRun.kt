package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Test support for the teaching-resource, cloud-disk and cloud-classroom screens: waiting for a request with given query values, laying views out, finding and clicking them. */
object ResourceRun {
    /** Runs the looper until [path] was asked for with [part] in its query. */
    fun GatewayStandIn.awaitQuery(path: String, part: String) =
        AppRun.runUntil("$path with $part; received ${requests.map { it.toString() }}") { requests.any { it.path == path && part in it.query } }

    /** Lays [v] out on a 1080 px wide screen (lists then bind their rows). */
    fun laid(v: View): View {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
        return v
    }

    fun all(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)

    /** The texts of the visible text views under [root]. */
    fun texts(root: View) = all(laid(root)).filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    fun clickText(root: View, text: String) = click(all(laid(root)).filterIsInstance<TextView>().first { it.text.toString() == text })

    /** The view [id] in the row (the nearest enclosing view holding one) of the text [text] under [root]. */
    fun <T : View> inRowOf(root: View, text: String, id: Int): T {
        var v: View = all(laid(root)).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (v.findViewById<T>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }

    /** The list row (a direct child of a RecyclerView) that shows the text [text] under [root]. */
    fun rowOf(root: View, text: String): View {
        var v: View = all(laid(root)).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    fun click(v: View) {
        v.performClick()
        AppRun.runMain(50)
    }

    /** The row view at [pos] of [list], scrolled into view. */
    fun row(list: RecyclerView, pos: Int): View {
        list.scrollToPosition(pos)
        laid(list.rootView)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun rowTexts(list: RecyclerView, id: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    /** The text of the toast shown last (the app's ToastUtils keeps one toast and sets a new text view on it each time). */
    fun toastText(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Lets Robolectric's media player take [url] as a playable source. */
    fun playable(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))

    /** Clicks [button] (R.id.btn_confirm or R.id.btn_cancel) of the message dialog that [activity] shows. */
    fun answerDialog(activity: FragmentActivity, button: Int) {
        AppRun.runUntil("a message dialog") { AppRun.fragments(activity).any { it is MessageDialog && it.dialog?.isShowing == true } }
        click(AppRun.fragments(activity).filterIsInstance<MessageDialog>().last { it.dialog?.isShowing == true }.dialog!!.findViewById(button))
    }

    /** The content of the popup window shown last. */
    fun popup(): View = shadowOf(AppRun.app).latestPopupWindow.contentView

    /** The list [id] of the popup shown last, once it holds [count] options (a screen may load them while the popup is already open). */
    fun popupList(id: Int, count: Int): RecyclerView {
        AppRun.runUntil("$count options in the popup") { popup().findViewById<RecyclerView>(id)?.adapter?.itemCount == count }
        return popup().findViewById(id)
    }
}
