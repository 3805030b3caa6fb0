/*
 * Shows the handling and feedback history of one dormitory patrol record as a LinearLayout that
 * inflates its own layout. The caller passes a CheckDormitoryDetails and a round number to
 * initDetail. It builds processing rows only when handlerTime is positive and feedback rows only
 * when feedbackTime is positive, and renders each row through initContent. It also loads images
 * from the JSON array in handlerFile into the shared pic list, which an ImgAdapter shows on a
 * three-column grid. Image taps pass pic and the tapped position to the ImgClickListener stored by
 * setOnImgClick, if one is set.
 */
package com.norroza.online.edu.widget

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

import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.keyValue
import unnamed.resKeyValue
import unnamed.format1
import unnamed.toFullDateTime

class CheckDormitoryFeedback @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private val mTag = javaClass.name


    init {
        init()
    }

    private fun init() {
        LayoutInflater
            .from(context)
            .inflate(R.layout.check_dormitory_feedback, this, true)
          findViewById<RecyclerView>(R.id.rvList)?.layoutManager=GridLayoutManager(context, 3)
    }


    fun initDetail(d:CheckDormitoryDetails,index:Int) {

        // format1 fills tvIndex from the string resource with index. The view is made visible only
        // for an index above zero; otherwise it keeps the visibility given by the layout.
        findViewById<TextView>(R.id.tvIndex).let { it.format1(R.string.处理次数,index)
            if (index>0)  it.visibility = VISIBLE
        }
        ImageLoader2.loadResourceImage(context,if (d.feedbackStatus==0) R.drawable.icon_check_status2 else R.drawable.icon_check_status1,findViewById(R.id.ivStatus))
        val list = mutableListOf<String>()
        //处理信息
        if (d.handlerTime>0){
            // A progress of 0 picks one status string and any other value picks the other. The
            // feedback rows below use the same two-way split on feedbackStatus.
            list.add(context.resKeyValue(R.string.resolvedPro, if (d.progress==0) R.string.处理中 else R.string.已处理))
            list.add(context.keyValue(R.string.处理人,d.handlerName))
            list.add(context.keyValue(R.string.处理时间,d.handlerTime.toFullDateTime()))
            list.add(context.keyValue(R.string.处理情况,d.handlerDetail))
        }
        //反馈信息
        if (d.feedbackTime>0){
            list.add(context.resKeyValue(R.string.resolvedPro,if (d.feedbackStatus==0 ) R.string.解决中 else R.string.已解决))
            // The reason row appears only while feedbackStatus is 0.
            if (d.feedbackStatus==0)list.add(context.keyValue(R.string.反馈原因,d.reason))
            list.add(context.keyValue(R.string.反馈时间,d.feedbackTime.toFullDateTime()))
        }

        list.forEach { this.findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(it)) }
        // handlerFile holds a JSON array of image urls
        d.handlerFile?.let {if ( it.isNotEmpty()&& it.length>10){
            // Parsing runs only for a non-null handlerFile longer than ten characters. Each JSON
            // element is added to pic in its toString form before setAdapter builds the grid.
            val array = JSONArray(it)
            for (i in 0 until array.length()){
                pic.add(array.get(i).toString())
            }
            setAdapter()
        } }
    }

    // Splits "key：value" at the full-width colon; text between '#' marks in the value is coloured
    private fun initContent(detail: String):View{
        val ll = LayoutInflater.from(context).inflate(R.layout.item_align_left_info, null, true)
        val tvKey:TextView = ll.findViewById(R.id.tvKey)
        val tvValue:TextView = ll.findViewById(R.id.tvValue)
        if (detail.contains("：")) {
            val ss = detail.split(Regex("："))
            tvKey.text = ss[0] + "："
            val s = ss[1]
            if (ss.size>1){
                // Colouring applies only when the value holds at least two '#' marks. For "#Done#
                // now", i is 1, i2 is 5 and s2 is "Done", and "Done now" goes to
                // TextStyleUtils.colorText with s2 and AppConfig.colorGreen. Every '#' is removed
                // from the shown text, and a value with one or no '#' is shown unchanged.
                tvValue.text = if (s.indexOf("#") < s.lastIndexOf("#")){
                    val i = s.indexOf("#")+1
                    val i2 = s.lastIndexOf("#")
                    val s2 = s.substring(i, i2)
                    TextStyleUtils.colorText(s.replace("#",""), s2, AppConfig.colorGreen)
                }else ss[1]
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
        setAdapter()
    }
    private fun setAdapter(){
        ImgAdapter(pic,context).run {
            (findViewById<TextView>(R.id.tvFile))?.visibility= View.VISIBLE
            setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: String) {
                    // The whole pic list is passed, so the listener sees every image along with
                    // the tapped index. With no listener set, taps are ignored.
                    onImgClick?.onImgClick(pic, pos)
                }
            })
            setItemLayoutId(R.layout.item_img_weight)
            setEditable(View.GONE)
            (findViewById<RecyclerView>(R.id.rvList))?.adapter = this
        }
    }

    fun setOnImgClick(onImgClick:ImgClickListener){
        this.onImgClick = onImgClick
    }

    fun setStatusVisible(visible:Int){
        (findViewById<View>(R.id.ivStatus)).visibility = visible
    }


    interface ImgClickListener{

        fun onImgClick(arr:ArrayList<String>,pos:Int)
    }
}
