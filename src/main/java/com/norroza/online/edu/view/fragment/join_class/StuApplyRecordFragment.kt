package com.norroza.online.edu.view.fragment.join_class

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIFragment

/**
 * 申请记录 page of the (unfinished) record tab screens: StuApplyRecordActivity and the online exam
 * screens add one instance per tab with no arguments. Like StuApplyDetailsActivity it only
 * inflates its layout; no list source is wired to it.
 */
class StuApplyRecordFragment : UIFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stu_apply_record, container, false)
    }
}
