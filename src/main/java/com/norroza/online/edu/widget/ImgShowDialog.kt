/*
 * Shows a full-screen, swipeable viewer for images passed in the fragment arguments, either as Uri
 * values or as path strings, and lets the user delete pages. The Factory methods fill the "uris",
 * "list" and "pos" arguments. onViewCreated reads them, inflates one page per image with uri pages
 * placed before list pages, and hands those pages to MyImgPagerAdapter. The delete button's tag is
 * kept current by the page listener and tells the delete handler which page to drop. list is what
 * the data-change callback receives.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.bm.library.PhotoView
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.MyImgPagerAdapter

import java.net.URLDecoder

import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.glidePrivateAll
import unnamed.glide
import unnamed.isPrivateSeverPath

/**
 * 图片查看器
 */
class ImgShowDialog : DialogFragment() {

    /**
     * 操作回调
     */
    private var onDataChange: ((ArrayList<String>?) -> Unit)? = null

    /**
     * 销毁回调
     */
    private var onDismiss: (() -> Unit)? = null

    /**
     * Image paths. This stays an empty list when the arguments have no "list" key.
     */
    private var list: ArrayList<String>? = ArrayList()
    private var uris: ArrayList<Uri>? = ArrayList()
    /**
     * Inflated pages in pager order: every uri page first, then every list page. A page index
     * minus the uri count therefore gives the list index.
     */
    private val views = ArrayList<View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_img_show_layout, null)
    }

    /**
     * Runs on each start, sizing the window to fill the screen over a translucent black
     * background.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog = requireDialog()
        val window = dialog.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawableResource(R.color.black30)
        }
    }


    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog: Dialog = requireDialog()
        val window = dialog.window
        if (window != null) {
            // A fresh LayoutParams replaces every window attribute, not only the size.
            val params = WindowManager.LayoutParams()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
        val arguments = arguments
        if (arguments != null) {
            // Bundle returns null for a missing key, so a list-only dialog ends up with uris null.
            // The uri loop is then skipped, and the delete offset falls back to 0.
            uris = arguments.getParcelableArrayList("uris")
            // Without this key, list keeps its empty default, so the list!! reads below still
            // succeed for uri-only dialogs.
            if (arguments.containsKey("list")) {
                list = arguments.getStringArrayList("list")
            }
            if (arguments.containsKey("uris")) {
                uris = arguments.getParcelableArrayList("uris")
            }
            val pos = arguments.getInt("pos", 0)
            uris?.forEach { uri ->
                val view: View =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_img_show_dialog, null)
                val iv: PhotoView? = view.findViewById(R.id.iv_img)
                val tvNum: TextView? = view.findViewById(R.id.tv_num)
                iv?.enable()
                iv?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                iv?.glide(uri)
                tvNum?.visibility = View.GONE
                // The per-page number is hidden, and tv_count shows the visible count instead.
                // Because indexOf finds the first match, duplicate entries would get the same
                // number.
                tvNum?.text = String.format("%d/%d", uris!!.indexOf(uri) + 1, uris!!.size)
                views.add(view)
            }
            list?.forEach { url: String ->
                val view: View =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_img_show_dialog, null)
                val iv: PhotoView? = view.findViewById(R.id.iv_img)
                val tvNum: TextView? = view.findViewById(R.id.tv_num)
                iv?.enable()
                iv?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                // Paths on the private server are URL-decoded as UTF-8 before loading. All other
                // paths go to ImageLoader2, which needs iv_img in the page layout because of iv!!.
                if (url.isPrivateSeverPath()) URLDecoder.decode(url, "utf-8").let { iv?.glidePrivateAll(it) }
                else ImageLoader2.loadImageCropped(iv!!.context, iv, url)
                tvNum?.visibility = View.GONE
                tvNum?.text = String.format("%d/%d", list!!.indexOf(url) + 1, list!!.size)

                views.add(view)
            }
            val adapter: MyImgPagerAdapter = MyImgPagerAdapter(views)
            requireView().findViewById<TextView>(R.id.tvDelete)?.setOnClickListener { v ->
                // the tag holds the index of the page currently shown
                val index = v.tag as Int
                views.removeAt(index)
                // Example: with 2 uris and 3 paths, deleting page 3 gives listIndex 1 and removes
                // the second path. Deleting page 0 or 1 removes only the page view.
                val listIndex = index - (uris?.size ?: 0)
                if (listIndex >= 0) list?.removeAt(listIndex)
                requireView().findViewById<TextView?>(R.id.tv_count)?.text =
                    String.format("1/%d", views.size)
                // Emptiness is checked on list, not views. The callback gets the list and the
                // dialog closes once every path is gone, or at the first delete in a uri-only
                // dialog.
                if (list.isNullOrEmpty()) {
                    onDataChange?.invoke(list)
                    dismiss()
                } else {
                    adapter.setPages(views)
                    // Clears the pager's current children so the shrunken page list is laid out
                    // again when the adapter notifies.
                    requireView().findViewById<ViewPager>(R.id.vp_show)?.removeAllViews()
                    adapter.notifyDataSetChanged()
                }
            }
            requireView().findViewById<ViewPager>(R.id.vp_show)?.adapter = adapter
            requireView().findViewById<ViewPager>(R.id.vp_show)?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Stores the selected page in the delete button's tag, which is where the delete
                // handler reads its index.
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<TextView>(R.id.tvDelete)?.tag = position
                    requireView().findViewById<TextView>(R.id.tv_count)?.text =
                        "${position + 1}/" + views.size
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
            requireView().findViewById<ViewPager>(R.id.vp_show)?.currentItem = pos
            requireView().findViewById<TextView>(R.id.tv_count)?.text =
                String.format("%d/%d", pos + 1, views.size)
            requireView().findViewById<ImageView?>(R.id.iv_back)?.setOnClickListener(onClickListener)
            // The delete handler casts this tag to Int, so it must hold a number before the first
            // tap.
            requireView().findViewById<TextView>(R.id.tvDelete)?.tag = 0
            // When checked, the counter and delete button take the AppConfig text color and the
            // root view takes the AppConfig background. When unchecked, they use white text on
            // black. Each AppConfig value must be a string Color.parseColor accepts, or the toggle
            // throws.
            requireView().findViewById<Switch>(R.id.svCheck)?.setOnCheckedChangeListener { _, b: Boolean ->
                if (b) {
                    requireView().findViewById<Switch>(R.id.svCheck)?.text = "浅色   "
                    requireView().findViewById<TextView>(R.id.tv_count)?.setTextColor(Color.parseColor(AppConfig.colorText))
                    requireView().findViewById<TextView>(R.id.tvDelete)?.setTextColor(Color.parseColor(AppConfig.colorText))
                    requireView().findViewById<Switch>(R.id.svCheck)?.setTextColor(Color.parseColor(AppConfig.colorBlack))
                    view.setBackgroundColor(Color.parseColor(AppConfig.colorBackground))
                } else {
                    requireView().findViewById<Switch>(R.id.svCheck)?.text = "深色   "
                    requireView().findViewById<TextView>(R.id.tv_count)?.setTextColor(Color.parseColor(AppConfig.colorWhite))
                    requireView().findViewById<TextView>(R.id.tvDelete)?.setTextColor(Color.parseColor(AppConfig.colorWhite))
                    view.setBackgroundColor(Color.parseColor(AppConfig.colorBlack))
                    requireView().findViewById<Switch>(R.id.svCheck)?.setTextColor(Color.parseColor(AppConfig.colorBackground))
                }
            }
        }
    }

    /**
     * Closes the underlying dialog if it is still present when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        val dialog: Dialog? = dialog
        dialog?.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        requireView().findViewById<TextView?>(R.id.tvDelete)?.run {
            if (this.visibility == View.VISIBLE) {
                // The placeholder goes at index 0 of the same list object that the back button
                // handed to onDataChange just before dismissing, so a receiver holding that
                // reference sees it afterwards.
                list?.add(0, "drawable/pic_add.png")
            }
        }

        onDismiss?.invoke()
    }

    /**
     * These callbacks are plain fields, so they are lost if the fragment is recreated and must be
     * set again on the new instance.
     */
    fun setOnDataChange(onDataChange: ((ArrayList<String>?) -> Unit)?) {
        this.onDataChange = onDataChange
    }

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    /**
     * Only iv_back is handled: the current list is reported, then the dialog closes. The listener
     * is read when the view is created, so a replacement must be assigned before then.
     */
    var onClickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iv_back -> {
                onDataChange?.invoke(list)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Each factory sets either "uris" or "list", never both.
     */
    companion object Factory {
        fun createWithUris(uris: ArrayList<Uri>): ImgShowDialog {
            val dialog = ImgShowDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList("uris", uris)
            dialog.arguments = bundle
            return dialog
        }

        fun createWithList(list: ArrayList<String>): ImgShowDialog {
            val dialog = ImgShowDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("list", list)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * pos indexes the combined pages. With only a list, it equals the list index.
         */
        fun createWithListAndPosition(list: ArrayList<String>, pos: Int): ImgShowDialog {
            val dialog = ImgShowDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("list", list)
            bundle.putInt("pos", pos)
            dialog.arguments = bundle
            return dialog
        }
    }
}
