/*
 * Shows streamed AI analysis text in a dialog that slides up from the bottom and reveals the text
 * fragment by fragment. showContent receives the full text so far, keeps only the part added since
 * the previous call, splits it into sentence or tag fragments and queues them. One main-thread
 * runnable appends a fragment every RENDER_INTERVAL ms and re-renders all accumulated text as
 * HTML. The loading animation runs from onStart until the first content or a failure replaces it.
 * onDestroyView stops rendering, empties the queue and then calls onClose.
 */
package com.norroza.online.edu.widget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.norroza.online.edu.R
import java.util.ArrayDeque
import unnamed.TextStyleUtils

class AiAnalysisDialog : DialogFragment() {

    /**
     * Invoked from onDestroyView, so it fires whenever the view is torn down, not only after the
     * close button.
     */
    var onClose: (() -> Unit)? = null

    private val renderHandler = Handler(Looper.getMainLooper())
    /**
     * Fragments waiting to be shown; showContent fills it and the render runnable removes one per
     * tick.
     */
    private val renderQueue = ArrayDeque<String>()
    /**
     * All text rendered so far; each tick passes the whole string to the HTML setter, not just the
     * new fragment.
     */
    private var displayed = StringBuilder()

    private var contentShown = false

    // 上次收到的原始内容，用于计算增量
    private var lastReceived = ""

    /**
     * Non-null while a render loop is scheduled, which keeps at most one loop running.
     */
    private var renderRunnable: Runnable? = null
    /**
     * Off for the first chunk so the text starts at the top; on for later chunks so they scroll
     * into view.
     */
    private var autoScroll = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_ai_analysis_layout, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            // Full width and 75% of screen height, e.g. 2000 px becomes 1500 px.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.75).toInt()
            )
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.AiAnalysisDrawerAnimation)
        }
        requireView().findViewById<AILoadingView>(R.id.aiLoading).startAnimating()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    fun showContent(content: String) {
        if (!isAdded) return
        if (content.isEmpty() || content == "null") return

        val isFirst = !contentShown
        contentShown = true
        autoScroll = !isFirst
        switchToContent()

        // 计算增量：新内容以旧内容为前缀时只取新增部分，否则取全部内容
        val newPart = if (content.startsWith(lastReceived)) {
            // Example: lastReceived "ab" and content "abcd" give newPart "cd"; content that does
            // not extend the old text is queued whole after what is already displayed.
            content.substring(lastReceived.length)
        } else {
            content
        }
        lastReceived = content

        // Receiving the same content again yields an empty delta and queues nothing.
        if (newPart.isEmpty()) return

        // 按标点/标签切分成小片段，逐片入队渲染
        val parts = splitIntoParts(newPart)
        renderQueue.addAll(parts)
        scheduleRender()
    }

    fun showFailed(message: String) {
        if (!isAdded) return
        switchToContent()
        requireView().findViewById<TextView>(R.id.tvContent).text = message
    }

    // 按句号/感叹号/问号/分号、换行及 HTML 闭合标签切分
    private fun splitIntoParts(text: String): List<String> {
        // Lookbehinds split after each delimiter and keep it at the end of the fragment, e.g.
        // "好。再见" becomes "好。" and "再见".
        val pattern = Regex("(?<=[。！？；])|(?<=</p>)|(?<=</li>)|(?<=\\n)")
        return text.split(pattern).filter { it.isNotBlank() }
    }

    private fun scheduleRender() {
        // A loop that is already running will pick up the newly queued fragments.
        if (renderRunnable != null) return
        renderRunnable = object : Runnable {
            override fun run() {
                // An empty queue ends the loop and clears the guard so the next showContent starts
                // a new one.
                val part = renderQueue.pollFirst() ?: run {
                    renderRunnable = null
                    return
                }
                displayed.append(part)
                TextStyleUtils.setHtmlIntoTextView(displayed.toString(), requireView().findViewById<TextView>(R.id.tvContent))
                if (autoScroll) {
                    val sv = requireView().findViewById<NestedScrollView>(R.id.svContent)
                    // Posted so the scroll happens after the new text has been laid out.
                    sv.post { sv.fullScroll(View.FOCUS_DOWN) }
                }
                renderHandler.postDelayed(this, RENDER_INTERVAL)
            }
        }
        renderHandler.post(renderRunnable!!)
    }

    private fun switchToContent() {
        requireView().findViewById<AILoadingView>(R.id.aiLoading).stopAnimating()
        requireView().findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvWaiting).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.svContent).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away because run() calls requireView.
        renderRunnable?.let { renderHandler.removeCallbacks(it) }
        renderRunnable = null
        renderQueue.clear()
        requireView().findViewById<AILoadingView>(R.id.aiLoading).stopAnimating()
        super.onDestroyView()
        onClose?.invoke()
    }

    companion object {
        private const val RENDER_INTERVAL = 120L
    }
}
