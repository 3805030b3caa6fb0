/*
 * Shows two linked category lists chosen by a `type` argument. `getLabel` fetches all categories
 * and keeps only the children of the entry at index `type` as the root list. `setRoot` then
 * selects the first root and fills the second list with its children. Tapping a root swaps the
 * item list, and tapping an item opens `LessonListActivity`.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.common.TypeRootAdapter
import com.norroza.online.edu.common.adapter.TypeItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonListActivity
import kotlinx.android.synthetic.main.fragment_type.view.*
import unnamed.ToastUtils

class TypeFragment : UIFragment() {

    private var mainView:View?=null
    private val TAG = javaClass.name
    private var type = 0
    private var rootAdp: TypeRootAdapter?= null
    private var itemAdp: TypeItemAdapter?= null
    private var dataList:ArrayList<Labels> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_type,container,false)
        val b = arguments
        if (b!=null){
            // With arguments present but no "type" key, `getInt` returns 0, the same value `type`
            // has when there are no arguments, so the first category is used.
            type= b.getInt("type")
        }
        init()
        return mainView
    }

    private fun init(){
        mainView!!.rv_type.layoutManager = LayoutManager().createVerticalLayoutManager(mContext)
        // `setItem` later replaces this manager with a plain `LinearLayoutManager` on every call.
        mainView!!.rv_item_type.layoutManager = LayoutManager().createVerticalLayoutManager(mContext)
        getLabel()
    }

    private fun setRoot(){
        // With no roots, no adapter is attached and both lists stay empty.
        if (dataList.isEmpty()) {
            return
        }
        dataList[0].select = true
        rootAdp = TypeRootAdapter(dataList)
        mainView!!.rv_type.adapter = rootAdp
        rootAdp?.setOnItemClickListener(object :TypeRootAdapter.OnLabelClickListener{
            override fun onItemClicked(pos: Int, data: Labels) {
                setItem(pos, data)
            }
        })
        // The screen opens on the first root's children, matching the `select` flag set above.
        setItem(0,dataList[0])
    }

    private fun setItem(pos:Int,item:Labels){
        // A null child list is replaced on the label itself, so the item adapter always gets a
        // list.
        if (item.childCategoryList ==null){
            item.childCategoryList = ArrayList()
        }
        itemAdp = TypeItemAdapter(item.childCategoryList,mContext)
        mainView!!.rv_item_type.layoutManager = LinearLayoutManager(mContext)
        mainView!!.rv_item_type.adapter = itemAdp
        itemAdp?.setOnItemClickListener(object :TypeItemAdapter.OnItemClickListener{
            override fun onItemClicked(i: Int, labels: Labels) {
                val bundle = Bundle()
                // The destination receives the same `type` index together with the tapped label as
                // a Serializable.
                bundle.putInt("type" , type);
                bundle.putSerializable("label", labels)
                startActivity(LessonListActivity().javaClass,bundle)
            }
        })
    }

    private fun getLabel(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ALL_CATEGORY, TAG,object :NetCallBack{
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }
            override fun OnSuccess(resp: BaseResp?) {
                val labels = GsonUtil.parseList(resp!!.data, Labels().javaClass)
                // This guards both the index and empty children. For example, with three
                // categories and `type` 3 nothing is added, so `setRoot` returns early.
                if (labels.size > type&&labels[type].childCategoryList?.isNotEmpty() == true) {
                    dataList.addAll(labels[type].childCategoryList)
                }
                setRoot()
            }

        }, getToken())
    }



}
