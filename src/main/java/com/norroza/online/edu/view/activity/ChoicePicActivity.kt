/*
 * Shows a three-column grid of local images, videos or both, lets the user pick entries, and hands
 * the chosen file paths back to the caller. onCreate reads the caller's extras (preselected paths,
 * original-quality flag, file type, maximum count), then posts to the main looper so that
 * setFileType fills totalData before init builds the adapter over that same list. The adapter
 * holds the selection state, and setLength redraws the confirm count and the size label after each
 * item click. Confirm packs the paths and the checkbox state into the result bundle.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.PicBean
import com.norroza.online.edu.common.adapter.ChoiceImgAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog

import unnamed.LogUtil
import unnamed.getTxt
import unnamed.txtRes

class ChoicePicActivity : UIActivity() {

    private val TAG: String = javaClass.name
    private var data = arrayListOf<String>() //选中数据
    private var type = "img"
    private var MAX = 6   //max size
    private val totalData = arrayListOf<PicBean>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_choice_pic)
        intent?.extras?.run {
            // If the "data" extra is missing, this non-null cast throws, so callers must pass a
            // list even when nothing is preselected.
            data = this.getStringArrayList("data") as ArrayList<String>
            findViewById<CheckBox>(R.id.ckAll).isChecked = this.getBoolean("isAll", false)
            findViewById<CheckBox>(R.id.ckAll).visibility = if (this.getBoolean("hasAll", false)) View.VISIBLE else View.GONE
            type = this.getString("fileType", "img")
            // The default of 6 is used when the caller sets no limit; init passes the value to
            // adapter.setMax.
            MAX = this.getInt("max", 6)
        }
        // Loading is deferred until after onCreate returns, and the order matters: the adapter
        // wraps totalData and init scrolls by its size, so the list must be filled first.
        Handler(Looper.getMainLooper()).post {
            setFileType(type)
            init()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        showLoading(TAG)
        val adapter = ChoiceImgAdapter(totalData, this@ChoicePicActivity)
        adapter.setSelect(data)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvDir).setOnClickListener { }
        // Confirm returns whatever the adapter reports as selected at click time, not the
        // preselected list.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener { setResult(adapter.getSelect()) }
        findViewById<TextView>(R.id.tvSee).setOnClickListener { show(adapter.getSelect()) }
        val layout = GridLayoutManager(this@ChoicePicActivity, 3)
        layout.stackFromEnd
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layout
        findViewById<CheckBox>(R.id.ckAll).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // While checked, the label appends the adapter's selectSize with an M suffix; a
                // selectSize of 12 gives "(12M)".
                findViewById<CheckBox>(R.id.ckAll).text = findViewById<TextView>(R.id.tvConfirm).getTxt(R.string.原画) + "(${adapter.selectSize}M)"
            } else {
                findViewById<CheckBox>(R.id.ckAll).txtRes(R.string.原画)
            }
        }
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        // Called once before any click so that a caller's preselection shows its count right away.
        setLength(adapter)
        adapter.setMax(MAX)
        adapter.setOnItemClickListener(object : ChoiceImgAdapter.OnImageItemClickListener {
            override fun onItemClicked(length: Int, data: PicBean) {
                setLength(adapter)
            }
        })
        // Opens the grid at its last entry.
        findViewById<RecyclerView>(R.id.rvList).scrollToPosition(totalData.size - 1)
        dismissLoading()
    }

    private fun setAdapter() {

    }

    private fun setFileType(type: String) {
        when (type) {
            "img" -> {
                // Entries whose size is 0 are dropped in every branch.
                totalData.addAll(FileUtil().getAllImage(this).filter { it.size > 0 })
            }
            "video" -> {
                // Video mode hides the original-quality checkbox even if the caller asked for it.
                findViewById<CheckBox>(R.id.ckAll).visibility = View.GONE
                totalData.addAll(FileUtil().getAllVideo(this).filter { it.size > 0 })
            }
            else -> {
                // Any other type lists videos first, then images.
                totalData.addAll(FileUtil().getAllVideo(this).filter { it.size > 0 })
                totalData.addAll(FileUtil().getAllImage(this).filter { it.size > 0 })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setLength(adapter: ChoiceImgAdapter) {
        // With 3 items selected the confirm button reads its label plus "(3)", and the size label
        // is refreshed.
        if (adapter.getSelect().size > 0) {
            findViewById<TextView>(R.id.tvConfirm).text = findViewById<TextView>(R.id.tvConfirm).getTxt(R.string.confirm) + "(${adapter.getSelect().size})"
            if (findViewById<CheckBox>(R.id.ckAll).isChecked)
                findViewById<CheckBox>(R.id.ckAll).text = findViewById<TextView>(R.id.tvConfirm).getTxt(R.string.原画) + "(${adapter.selectSize}M)"
            else
                findViewById<CheckBox>(R.id.ckAll).txtRes(R.string.原画)
        } else {
            findViewById<TextView>(R.id.tvConfirm).txtRes(R.string.confirm)
            // With an empty selection the checkbox is cleared, so original quality cannot stay on
            // with nothing chosen.
            findViewById<CheckBox>(R.id.ckAll).isChecked = false
        }
    }

    /**
     * 返回选中项
     */
    private fun setResult(data: ArrayList<PicBean>) {
        val uris = data.map { it.uri }
        val paths = data.map { it.path }
        Bundle().run {
            // Only paths are returned, under the same "data" key that onCreate reads, so a result
            // can be passed back in as the next preselection.
            this.putStringArrayList("data", paths as ArrayList<String>)
            this.putBoolean("isAll", findViewById<CheckBox>(R.id.ckAll).isChecked)
            setResultOk(this)
        }
        LogUtil.error(paths.toString())
    }

    private fun showVideo() {

    }

    private fun showTXT() {

    }

    private fun show(data: java.util.ArrayList<PicBean>) {
        // An empty selection opens no preview.
        if (data.isEmpty()) return
        // The preview is built from the entries' uris, not the paths that confirm returns.
        ImgShowDialog.createWithUris(ArrayList(data.map { it.uri })).show(supportFragmentManager, TAG)
    }
}
