/*
 * Shows one dormitory patrol record as a read-only LinearLayout that inflates its own layout when
 * constructed. After construction, the caller passes a CheckDormitoryDetails to initDetail. It
 * turns selected fields into label/value rows through initContent, fills the shared pic list from
 * the JSON array in fileUrl, and hands that list to an ImgAdapter on a three-column grid. Image
 * taps go to the ImgClickListener stored by setOnImgClick, together with the whole pic list and
 * the tapped position. The field is read at tap time, so the listener may be set before or after
 * initDetail.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryDetails
import com.norroza.online.edu.common.adapter.ImgAdapter

import org.json.JSONArray

import unnamed.ImageLoader2
import unnamed.keyValue
import unnamed.txtRes

class CheckDormitoryDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mTag = javaClass.name

    init {
        init()
    }

    private fun init() {
        LayoutInflater
            .from(context)
            .inflate(R.layout.check_dormitory_details, this, true)
            // The grid manager is attached here so that the adapter set later by setAdapter lays
            // out images three per row.
            findViewById<RecyclerView>(R.id.rvList)?.layoutManager=GridLayoutManager(context, 3)
    }

    @SuppressLint("SuspiciousIndentation")
    fun initDetail(d:CheckDormitoryDetails) {

        findViewById<TextView>(R.id.tvTitle).run {
            txtRes(R.string.巡查宿舍信息)
        }

        val list = mutableListOf<String>()
        // A dormitoryNumber of zero or below shows an empty value instead of the number, and the
        // next row is left out entirely when dutyUserName is null or empty.
        list.add(context.keyValue(R.string.patrolDormitory2, if (d.dormitoryNumber>0) d.dormitoryNumber.toString() else ""))
        list.add(context.keyValue(R.string.巡查类型, d.accessControlTypeName))
        if(!d.dutyUserName.isNullOrEmpty()) list.add(context.keyValue(R.string.责任人, d.dutyUserName))
        list.add(context.keyValue(R.string.巡查人员, d.createUsername))
        list.add(context.keyValue(R.string.学生, if (d.studentName.isNullOrEmpty()) "" else d.studentName))
        list.add(context.keyValue(R.string.学生电话, if (d.studentPhone.isNullOrEmpty()) "" else d.studentPhone))
        list.add(context.keyValue(R.string.detail, d.detail))
        list.forEach { this.findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(it)) }
        // fileUrl holds a JSON array of image urls
        d.fileUrl?.let {if ( it.isNotEmpty()&& it.length>10){
            // Only a non-null fileUrl longer than ten characters is parsed. Each array element is
            // appended to pic in its toString form before the adapter is built.
            val array = JSONArray(it)
            for (i in 0 until array.length()){
                pic.add(array.get(i).toString())
            }
            setAdapter()
        } }
        // A feedbackStatus of 0 selects icon_check_status2, and every other value selects
        // icon_check_status1.
        ImageLoader2.loadResourceImage(context,if (d.feedbackStatus==0) R.drawable.icon_check_status2 else R.drawable.icon_check_status1,findViewById(R.id.ivStatus))
    }

    // Splits "key：value" at the full-width colon into the key and value views
    private fun initContent(detail: String):View{
        val ll = LayoutInflater.from(context).inflate(R.layout.item_align_left_info, null, true)
        val tvKey:TextView = ll.findViewById(R.id.tvKey)
        val tvValue:TextView = ll.findViewById(R.id.tvValue)
        if (detail.contains("：")) {
            val ss = detail.split(Regex("："))
            tvKey.text = ss[0] + "："
            if (ss.size>1){
                // Only the text between the first and second full-width colon becomes the value,
                // so "A：B：C" shows key "A：" and value "B". A string without a colon goes whole
                // into the key view.
                tvValue.text = detail.split(Regex("："), 0)[1]
            }
        } else {
            tvKey.text = detail
        }
        return ll
    }

    private var onImgClick:ImgClickListener? = null
    private val pic =  ArrayList<String>()

    private fun initFiles(imgs:String){
        findViewById<TextView>(R.id.tvFile)?.visibility= View.VISIBLE
        pic.clear()
        imgs.split(Regex(","), 0).forEach { pic.add(it) }
    }
    private fun setAdapter(){
        ImgAdapter(pic,context).run {
            (findViewById<TextView>(R.id.tvFile))?.visibility= View.VISIBLE

            setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: String) {
                    // The listener receives the pic list itself together with the tapped position.
                    // With no listener set, the tap does nothing.
                    onImgClick?.onImgClick(pic, pos)
                }
            })
            setItemLayoutId(R.layout.item_img_weight)
            setEditable(View.GONE)
            findViewById<RecyclerView>(R.id.rvList)?.adapter = this
        }
    }
    fun setStatusVisible(visible:Int){
        (findViewById<View>(R.id.ivStatus)).visibility = visible
    }
    fun setOnImgClick(onImgClick: ImgClickListener){
        this.onImgClick = onImgClick
    }

    interface ImgClickListener{
        fun onImgClick(arr: ArrayList<String>, pos:Int)
    }
}
