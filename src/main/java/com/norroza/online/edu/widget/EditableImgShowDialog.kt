/*
 * Shows a list of images full screen, one per swipe page, and lets the user delete the page on
 * screen and switch the surrounding controls between light and dark colours. newInstance puts the
 * list and a starting index in the arguments, and onViewCreated reads them back, inflates one page
 * per image and hands that page list to MyImgPagerAdapter. The views and uris lists are kept in
 * step by index, and the delete button's tag holds the index of the selected page, updated by the
 * page-change listener. The callbacks set through setOnDataChange and setOnDismiss receive the
 * current list, so a caller sees any deletions.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.bm.library.PhotoView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ImgBean
import com.norroza.online.edu.common.adapter.MyImgPagerAdapter
import unnamed.AppConfig.colorBackground
import unnamed.AppConfig.colorBlack
import unnamed.AppConfig.colorText
import unnamed.AppConfig.colorWhite
import unnamed.ImageLoader2
import unnamed.glidePrivateAll
import unnamed.glide
import unnamed.isPrivateSeverPath
import java.net.URLDecoder

class EditableImgShowDialog : DialogFragment() {
    private var onDataChange: ((ArrayList<ImgBean>) -> Unit?)? = null//图片浏览窗口返回后带来的数据 再更变的变化
    private var onDismiss: ((ArrayList<ImgBean>) -> Unit?)? = null//图片浏览窗口返回后带来的数据
    /**
     * Replaced in onViewCreated by the list from the arguments; entry i always matches page i in
     * views, and deletions shorten both together.
     */
    private var uris: ArrayList<ImgBean>? = ArrayList<ImgBean>()
    /**
     * One inflated page per entry of uris, in the same order; this same list object is passed to
     * the adapter.
     */
    private val views = ArrayList<View>()

    /**
     * Hands the possibly shortened list to onDataChange before dismissing; the dismissal then also
     * runs onDismiss with the same list.
     */
    var onClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.iv_back -> {
                    onDataChange?.invoke(uris!!)
                    dialog!!.dismiss()
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * pos is the zero-based index shown first: pos 2 with five images opens on the third image
         * and the counter reads "3/5".
         */
        fun newInstance(list: java.util.ArrayList<ImgBean>, pos: Int): EditableImgShowDialog {
            val args = Bundle()
            args.putParcelableArrayList("uris", list)
            args.putInt("pos", pos)
            val dialog = EditableImgShowDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_img_show_layout, null)
    }
    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so sizing it here makes the dialog fill the screen, with
        // the black30 drawable behind the content.
        requireDialog().window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawableResource(R.color.black30)
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh LayoutParams replaces the window attributes, so every field other than width and
        // height takes its default value.
        requireDialog().window?.apply {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }
        arguments?.let {
            uris = it.getParcelableArrayList("uris")
            val pos = it.getInt("pos", 0)
            uris?.forEach { imgBean ->
                val viewIn = LayoutInflater.from(requireContext()).inflate(R.layout.item_img_show_dialog, null, false)
                val img: PhotoView? = viewIn.findViewById(R.id.iv_img)
                val tvNum: TextView? = viewIn.findViewById(R.id.tv_num)
                img?.enable()
                img?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                // A non-null uri wins. Otherwise path must be non-null, since the !! throws when
                // both are null. Paths that isPrivateSeverPath accepts are URL-decoded and loaded
                // with glidePrivateAll; any other path goes undecoded to ImageLoader2.
                if (imgBean.uri != null) {
                    img?.let { it.glide(imgBean.uri!!) }
                } else {
                    var path = imgBean.path!!
                    if (path.isPrivateSeverPath()) {
                        path = URLDecoder.decode(imgBean.path, "utf-8") //url中文需要
                        img?.let { it.glidePrivateAll(path) }
                    } else {
                        ImageLoader2.loadImage(img, imgBean.path!!)
                    }
                }
                // The per-page counter is hidden, and tv_count in the dialog layout shows the
                // position instead. indexOf returns the first equal entry, so equal beans get the
                // same number.
                tvNum?.visibility = View.GONE
                tvNum?.text = String.format("%d/%d", uris!!.indexOf(imgBean) + 1, uris!!.size)
                views.add(viewIn)
            }
            val adapter = MyImgPagerAdapter(views)
            // The tag is the selected index, so that index is removed from both views and uris to
            // keep them aligned. While images remain, the pager's child views are removed and the
            // adapter is notified so it rebuilds from the shorter list, and the counter resets to
            // "1/n". When the last image goes, onDataChange gets the empty list and the dialog
            // closes.
            requireView().findViewById<TextView>(R.id.tvDelete)?.let {
                it.setOnClickListener { v ->
                    views.removeAt(v.tag as Int)
                    uris?.removeAt(v.tag as Int)
                    requireView().findViewById<TextView>(R.id.tv_count)?.let { v->
                        v.text = String.format("1/%d",  uris!!.size)
                    }
                    if (uris!!.size > 0) {
                        adapter.setPages(views)
                        requireView().findViewById<ViewPager>(R.id.vp_show)?.apply {
                            removeAllViews()
                        }
                        adapter.notifyDataSetChanged()
                    } else {//没有图片了
                        onDataChange?.invoke(uris!!)
                        dialog!!.dismiss()
                    }
                }
            }
            // The adapter is attached before currentItem is set below, so the jump to pos has
            // pages to land on.
            requireView().findViewById<ViewPager>(R.id.vp_show)?.let { it.adapter = adapter }
            //监听
            requireView().findViewById<ViewPager>(R.id.vp_show)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Keeps the delete tag and the counter in step with the swipe: position 1 of 4
                // gives tag 1 and "2/4".
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<TextView>(R.id.tvDelete)?.let { it.tag = position }
                    requireView().findViewById<TextView>(R.id.tv_count)?.let { it.text = (position + 1).toString() + "/" + uris!!.size }
                }

                override fun onPageScrollStateChanged(state: Int) {}

            })
            requireView().findViewById<ViewPager>(R.id.vp_show)?.let { it.currentItem = pos }
            // The counter is also set directly, so it is right even when selecting pos raises no
            // page-selected callback, as when pos is already the current page.
            requireView().findViewById<TextView>(R.id.tv_count)?.let {
                it.text = String.format("%d/%d", pos + 1, uris!!.size)
            }
            //点击关闭
            requireView().findViewById<ImageView>(R.id.iv_back)?.let { it.setOnClickListener(onClickListener) }
            requireView().findViewById<TextView>(R.id.tvDelete)?.let { it.tag = 0 }
            //开关监听
            requireView().findViewById<Switch>(R.id.svCheck)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {//浅色
                        requireView().findViewById<Switch>(R.id.svCheck)?.let { switch -> switch.text = "浅色   " }
                        requireView().findViewById<TextView>(R.id.tv_count)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorText))
                        }
                        requireView().findViewById<TextView>(R.id.tvDelete)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorText))
                        }
                        requireView().findViewById<Switch>(R.id.svCheck)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorBlack))
                        }
                        view.setBackgroundColor(Color.parseColor(colorBackground))
                    } else {
                        requireView().findViewById<Switch>(R.id.svCheck)?.let { switch -> switch.text = "深色   " }
                        requireView().findViewById<TextView>(R.id.tv_count)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorWhite))
                        }
                        requireView().findViewById<TextView>(R.id.tvDelete)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorWhite))
                        }
                        view.setBackgroundColor(Color.parseColor(colorBlack))
                        requireView().findViewById<Switch>(R.id.svCheck)?.let { txt ->
                            txt.setTextColor(Color.parseColor(colorBackground))
                        }
                    }
                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dialog may be null by this point, so dismiss goes through ?.
        dialog.run {
            this?.dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including back and deleting the last image, so a caller
        // registered on both callbacks gets the list twice on those paths.
        onDismiss?.invoke(uris!!)
    }

    /**
     * The callbacks are held only in fields, not in the arguments bundle, so they must be set on
     * the same instance that is shown.
     */
    fun setOnDataChange(onDataChange: ((ArrayList<ImgBean>) -> Unit?)?) {
        this.onDataChange = onDataChange
    }

    fun setOnDismiss(onDismiss: ((ArrayList<ImgBean>) -> Unit?)?) {
        this.onDismiss = onDismiss
    }

}
