/*
 * Sets up a vertical list with a divider decoration in the fragment_net_table layout. It also tops
 * up the public `data` list with placeholder TypeBean entries until it holds twenty.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.TypeBean
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.DividerListItemDecoration

class NetTableFragment : UIFragment() {
    private var mainView: View? = null
    val data = ArrayList<TypeBean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_net_table, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        val itemDecoration = DividerListItemDecoration(mContext, 1, R.drawable.divider_vertical_list)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).addItemDecoration(itemDecoration)
        setListAdapter()
    }

    private fun setListAdapter() {
        // Each entry is named "课程名称" plus the current size. From empty this adds names ending 0
        // through 19, from 5 entries it adds 5 through 19, and from 20 or more it adds nothing.
        while (data.size < 20) {
            val temp = TypeBean()
            temp.name = "课程名称" + data.size
            data.add(temp)
        }
    }
}
