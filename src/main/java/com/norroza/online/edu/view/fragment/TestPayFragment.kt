/*
 * Inflates the test-pay layout and keeps a class id, set through `setClassId`, that starts at -1;
 * `init` performs no work.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIFragment

class TestPayFragment : UIFragment(){

    private var mainView:View?=null
    private val TAG = javaClass.name
    private var classId = -1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_test_pay,container,false)
        init()
        return mainView
    }

    fun setClassId(classId:Int){
        this.classId = classId
    }

    private fun init(){

    }

}
