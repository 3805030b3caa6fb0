/*
 * Lets the user pick a category in two levels from a tree passed in the intent as a serialized
 * QuesLabel. Its children fill the left list, and the children of the chosen left entry fill the
 * right list. The first left entry is preselected and its children shown at start, and each left
 * click rebuilds the right list. Picking a right entry hands the chosen ids and name to
 * setResultOk.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.QuesLabel
import com.norroza.online.edu.common.adapter.QuesTypeItemAdapter
import com.norroza.online.edu.common.adapter.QuesTypeRootAdapter
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import kotlinx.android.synthetic.main.activity_type.*

/**
 * 分类选择
 *
 */
class TypeActivity : UIActivity() {

    private val TAG = javaClass.name
    var label: QuesLabel? =null
    // Top-level entries, taken from label's childCategoryList; setRoot needs at least one entry,
    // since it reads index 0.
    var dataList: ArrayList<QuesLabel> = ArrayList()
    var rootAdp: QuesTypeRootAdapter? = null
    var itemAdp: QuesTypeItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type)
        setStatusBar(false, true)
        init()
    }

    private fun init(){
        cvTitle.visibility = View.VISIBLE
        cvTitle.setTitleWithBack(getString(R.string.type),this)
        rv_type.layoutManager = LayoutManager().createVerticalLayoutManager(this)
        rv_type.addItemDecoration(DividerListItemDecoration(this,RecyclerView.VERTICAL,R.drawable.divider_vertical_list))
        rv_item_type.layoutManager = LayoutManager().createVerticalLayoutManager(this)

        intent.extras?.let {
           // The non-null cast throws if "obj" is missing or holds another type.
           label = it.getSerializable("obj") as QuesLabel
            dataList = label!!.childCategoryList
            setRoot()
        }
    }

    private  fun setRoot(){
        dataList[0].isSelect = true
        rootAdp = QuesTypeRootAdapter(dataList)
        rv_type.adapter = rootAdp
        rootAdp?.setOnItemClickListener(object : QuesTypeRootAdapter.OnTypeItemClickListener{
            override fun onItemClicked(position: Int, item: QuesLabel) {
                setItem(position, item)
            }
        })
        setItem(0,dataList[0])
    }

    private fun setItem(position: Int, item :QuesLabel){
        // The clicked entry's childCategoryList is asserted non-null; a fresh adapter and layout
        // manager replace the previous ones on every left click.
        itemAdp = QuesTypeItemAdapter(item.childCategoryList!!,this)
        rv_item_type.layoutManager = LinearLayoutManager(this)
        rv_item_type.adapter = itemAdp
        itemAdp?.setOnItemClickListener(object : QuesTypeItemAdapter.OnItemClickListener{
            override fun onItemClicked(majorId : Int, label: QuesLabel) {
                // catId is the id of the left entry whose children are shown, majorId comes from
                // the right adapter's callback, and subId and name come from the picked label.
                val bd = Bundle()
                bd.putInt("catId",item.id)
                bd.putInt("majorId",majorId)
                bd.putInt("subId",label.id)
                bd.putString("name",label.name)
                setResultOk(bd)
            }

        })
    }

}
