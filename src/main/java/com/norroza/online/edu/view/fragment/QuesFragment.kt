/*
 * Runs the question-practice entry screen: it shows the chosen project name and sends taps to
 * practice, notes, records, favourites, wrong-answer and assessment screens. init reads the saved
 * category, major and sub ids and the name from PrefsCache, then wires every click handler. Each
 * handler refuses to go on while the selection label is empty. Tapping the label opens
 * QuesTypeActivity with request code 1, and onActivityResult copies the returned ids and name into
 * the fields, the label and PrefsCache.
 */
package com.norroza.online.edu.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.AssessActivity
import com.norroza.online.edu.view.activity.MyCollectActivity
import com.norroza.online.edu.view.activity.MyNoteActivity
import com.norroza.online.edu.view.activity.QuesRecordActivity
import com.norroza.online.edu.view.activity.QuesTypeActivity
import com.norroza.online.edu.view.activity.TestActivity
import com.norroza.online.edu.view.activity.WrongBookActivity

import java.util.Date

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.PrefsCache
import unnamed.ToastUtils

class QuesFragment : UIFragment(), View.OnClickListener {

    private val TAG = javaClass.name
    var mainView: View? = null
    /**
     * The three ids start at -1, are replaced in init from PrefsCache, and change again whenever a
     * selection result arrives; each launch reads whatever values are current at that moment.
     */
    var catId = -1
    var majorId = -1
    var subId = -1

    /**
     * Registered only on ll_ai and ll_err. It sends subId under "id" plus a "type" picked by the
     * tapped view, and starts TestActivity only when hasPermission() is true, calling
     * requestPermission() otherwise.
     */
    override fun onClick(v: View?) {
        if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
            ToastUtils.showFormattedToast("请先选择项目")
            return
        }
        if (hasPermission()) {
            val bundle = Bundle()
            bundle.putInt("id", subId)
            // ll_ai maps to type 0 and ll_err to type 2; any other view id leaves "type" out of
            // the bundle.
            when (v?.id) {
                R.id.ll_ai -> {
                    bundle.putInt("type", 0)
                }
                R.id.ll_err -> {
                    bundle.putInt("type", 2)
                }
            }

            startActivity(TestActivity().javaClass, bundle)
        } else {
            requestPermission()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_ques, container, false)
        init()
        return mainView
    }

    /**
     * Must run after mainView is inflated, since every lookup below dereferences it with !!.
     */
    private fun init() {
        val name = PrefsCache.getInstance().getString("name")
        catId = PrefsCache.getInstance().getInt("cateId")
        majorId = PrefsCache.getInstance().getInt("majorId")
        subId = PrefsCache.getInstance().getInt("subId")
        mainView!!.findViewById<TextView>(R.id.tv_select).text = name
        mainView!!.findViewById<TextView>(R.id.tv_select).setOnClickListener {
            // Request code 1 is the value onActivityResult checks to recognise the selection
            // reply.
            startActivityForResult(QuesTypeActivity().javaClass, Bundle(), 1)
        }
        mainView!!.findViewById<LinearLayout>(R.id.ll_ai).setOnClickListener(this)
        mainView!!.findViewById<LinearLayout>(R.id.ll_err).setOnClickListener(this)
        mainView!!.findViewById<TextView>(R.id.tv_note).setOnClickListener {
            if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
                ToastUtils.showFormattedToast("请先选择项目")
                return@setOnClickListener
            }
            startActivity(MyNoteActivity().javaClass, Bundle().apply {
                putInt("subId",subId)
                putInt("majorId", majorId)
            })
        }
        mainView!!.findViewById<TextView>(R.id.tv_record).setOnClickListener {
            if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
                ToastUtils.showFormattedToast("请先选择项目")
                return@setOnClickListener
            }
            startActivity(QuesRecordActivity().javaClass, Bundle().apply {
                putInt("subId",subId)
                putInt("majorId", majorId)
            })
        }
        mainView!!.findViewById<TextView>(R.id.tv_collect).setOnClickListener {
            if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
                ToastUtils.showFormattedToast("请先选择项目")
                return@setOnClickListener
            }
            startActivity(MyCollectActivity().javaClass, Bundle().apply {
                putInt("subId",subId)
                putInt("majorId", majorId)
            })
        }
        mainView!!.findViewById<TextView>(R.id.tv_errors).setOnClickListener {
            if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
                ToastUtils.showFormattedToast("请先选择项目")
                return@setOnClickListener
            }
            // The note, record and favourites screens get subId, but the wrong-answer book and
            // assessment screens get catId under the key "id".
            startActivity(WrongBookActivity().javaClass, Bundle().apply {
                putInt("id", catId)
                putInt("majorId", majorId)
            })
        }
        mainView!!.findViewById<TextView>(R.id.tv_assess).setOnClickListener {
            if (TextUtils.isEmpty(mainView?.findViewById<TextView>(R.id.tv_select)?.text)) {
                ToastUtils.showFormattedToast("请先选择项目")
                return@setOnClickListener
            }
            startActivity(AssessActivity().javaClass, Bundle().apply {
                putInt("id", catId)
                putInt("majorId", majorId)
            })
        }
    }

    /**
     * State changes only for a RESULT_OK reply to request code 1 whose extras bundle is non-null,
     * so a cancelled pick keeps the previous selection. Bundle.getInt returns 0 for a missing key,
     * so a reply without "subId" sets subId to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                var bundle = data.extras
                if (bundle != null) {
                    catId = bundle.getInt("catId")
                    majorId = bundle.getInt("majorId")
                    subId = bundle.getInt("subId")
                    // Setting a non-empty name here clears the empty-label guard that every click
                    // handler checks.
                    mainView!!.findViewById<TextView>(R.id.tv_select).text = bundle.getString("name")
                    PrefsCache.getInstance().saveCategory(catId, majorId, subId, bundle.getString("name"))
                }
            }
        }
    }

    /**
     * Builds a date picker through PickerFactory. On selection it writes the date as a four-digit
     * year, two-digit month and two-digit day into tvBirth, found through view!! rather than
     * mainView.
     */
    private fun showTimePicker() {
        PickerFactory.buildDatePicker(mContext, OnTimeSelectListener { date, v ->
            view!!.findViewById<TextView>(R.id.tvBirth).text = DateUtils.formatDate(date, "yyyy-MM-dd")
        }).show()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Handler().postDelayed({
            },200)
        }
    }
}
