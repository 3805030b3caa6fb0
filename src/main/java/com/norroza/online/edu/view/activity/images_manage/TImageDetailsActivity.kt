/*
 * Shows a read-only detail page for one uploaded image record, either a dormitory or a classroom,
 * passed in as JSON under the "dormitory" or "classroom" intent extra. onCreate parses the extra
 * into the matching bean and then calls init. init fills the shared layout's title, upload time,
 * name, number and notes from whichever bean is set, and lists its pictures in a three-column
 * grid. Tapping a picture opens ImgShowDialog on the whole picture list at that position.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.TClassroomImage
import com.norroza.online.edu.api.bean.response.images_manage.TDormitoryImage
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import unnamed.DateUtils
import unnamed.LogUtil

class TImageDetailsActivity : UIActivity() {
    /**
     * At most one of these two is set by onCreate, and init renders whichever one is non-null.
     */
    private var dormitory: TDormitoryImage? = null
    private var classroom: TClassroomImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_add_image)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this,3)
        intent?.apply {
            extras?.apply {
                // The dormitory extra wins: the classroom extra is read only when the dormitory
                // one is missing or empty, so both beans are never set together. Using an empty
                // default with isNullOrEmpty treats a missing key and an empty value alike.
                if (!getString("dormitory", "").isNullOrEmpty()) {
                    LogUtil.error("dormitory== " + getString("dormitory", ""))
                    dormitory =  GsonUtil.fromJson(getString("dormitory", ""), TDormitoryImage::class.java) as TDormitoryImage
                }else if (!getString("classroom", "").isNullOrEmpty()) {
                    LogUtil.error("classroom== " + getString("classroom", ""))
                    classroom =  GsonUtil.fromJson(getString("classroom", ""), TClassroomImage::class.java) as TClassroomImage
                }
                // init runs only when the intent carries extras. If neither extra holds JSON it
                // still runs, but both apply blocks are skipped and the layout stays unfilled.
                init()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        val edvContent = findViewById<ClearEditText>(R.id.edvContent)
        // The layout is the add-image one, so the notes field is disabled and its hint cleared to
        // make it display-only.
        edvContent.isEnabled=false
        edvContent.hint=""
        dormitory?.apply {
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.宿舍管理详情), this@TImageDetailsActivity)
            findViewById<RelativeLayout>(R.id.rlTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTime).text = getString(R.string.上传时间值, DateUtils.formatDay(dormitory!!.uploadDate))       //上传时间
            findViewById<TextView>(R.id.tvName).text = getString(R.string.宿舍名称值, dormitory!!.dormitoryName)       //宿舍名称
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.宿舍编号值, dormitory!!.dormitoryNumber.toString())      //宿舍编号
            // Null or empty notes show "-" instead of a blank field.
            edvContent.setText(if(dormitory!!.supplementaryNotes.isNullOrEmpty()) "-" else dormitory!!.supplementaryNotes)              //备注

            val pic = ArrayList<String>()
            // pictures is a ';'-separated list, and each entry becomes one grid cell:
            // "a.jpg;b.jpg" gives pic = [a.jpg, b.jpg]. An empty string gives a single empty
            // entry.
            pic.addAll(dormitory!!.pictures.split(";"))
            val adapter = ImgAdapter(pic,this@TImageDetailsActivity)
            val rvList = findViewById<RecyclerView>(R.id.rvList)
            rvList.adapter = adapter
            adapter.setEditable(8)
            adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener{
                // pos indexes into pic, the same list the adapter shows, so the dialog opens on
                // the tapped picture.
                override fun onItemClicked(pos: Int, data: String) {
                    showImgDialog(pic, pos)
                }
            })
        }
        // Mirrors the dormitory block, using the classroom string resources and fields.
        classroom?.apply {
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.教室管理详情), this@TImageDetailsActivity)
            findViewById<RelativeLayout>(R.id.rlTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTime).text = getString(R.string.上传时间值, DateUtils.formatDay(classroom!!.uploadDate))       //上传时间
            findViewById<TextView>(R.id.tvName).text = getString(R.string.教室名称值, classroom!!.classroomName)      //教室名称
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.教室编号值, classroom!!.classroomNumber.toString())      //教室编号
            edvContent.setText(if(classroom!!.supplementaryNotes.isNullOrEmpty()) "-" else classroom!!.supplementaryNotes)              //备注

            val pic = ArrayList<String>()
            pic.addAll(classroom!!.pictures.split(";"))
            val adapter = ImgAdapter(pic,this@TImageDetailsActivity)
            val rvList = findViewById<RecyclerView>(R.id.rvList)
            rvList.adapter = adapter
            adapter.setEditable(8)
            adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener{
                override fun onItemClicked(pos: Int, data: String) {
                    showImgDialog(pic, pos)
                }
            })
        }
    }

    /**
     * Opens the full-picture dialog over the whole list starting at pos. The dialog is added to
     * the fragment manager under this activity's class name as its tag.
     */
    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
        }
        dialog.show(supportFragmentManager, this::class.java.name)
    }
}
