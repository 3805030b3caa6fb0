/*
 * Hosts the student sign-in screen as a view pager of three fragments (sign list, sign records,
 * re-sign records), switched by a radio group that also sets the title and the right-hand filter
 * text. A date chosen from the title's right text becomes a whole-day start and end string pair,
 * which setTime routes to whichever page is showing. On creation the activity also fetches the
 * server clock and stores the offset between server time and the local clock on the application
 * object.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.sign.StuReSignRecordFragment
import com.norroza.online.edu.view.fragment.sign.StuSignListFragment
import com.norroza.online.edu.view.fragment.sign.StuSignRecordFragment
import kotlinx.android.synthetic.main.activity_sign_stu.*
import unnamed.DateUtils
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import java.util.Calendar
import java.util.Date

class StuSignMainActivity : UIActivity() {

    /**
     * Sent as the request tag for the server-time call.
     */
    private val tag = javaClass.name
    /**
     * List order fixes the pager index: 0 sign list, 1 sign records, 2 re-sign records, which the
     * radio listener and setTime depend on.
     */
    private val fragments = ArrayList<Fragment>()
    private val signListFragment: StuSignListFragment = StuSignListFragment()
    private val signRecordFragment: StuSignRecordFragment = StuSignRecordFragment()
    private val reSignRecordFragment: StuReSignRecordFragment = StuReSignRecordFragment()
    /**
     * 86,399,000 ms, one second short of 24 hours.
     */
    private val day: Long = 86399 * 1000
    /**
     * Local clock readings taken just before the server-time request and when its reply arrives.
     */
    private var localTime1: Long = 0
    private var localTime2: Long = 0
    private var serviceTime: Long = 0
    /**
     * Round-trip time of the request, then the server time minus the local time at the reply.
     */
    private var differenceTime: Long = 0
    private var differenceTime2: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_stu)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.sign),this)
        initFragment()
        // Built after initFragment so the adapter receives the filled list.
        vpSign.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)

        cvTitle.rightTxtView.setOnClickListener {
            if (rgSign.checkedRadioButtonId == R.id.rbResignRecord) {
                reSignRecordFragment.showPiker()
            }
        }

        // Only the sign-record page (index 1) shows the filter label and icon; the other two pages
        // clear them through setRight(0).
        rgSign.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbWantSign -> {
                    vpSign.currentItem = 0
                    cvTitle.setTitle(resources.getString(R.string.wantSign))
                    cvTitle.rightTxtView.text = ""
                    setRight(0)
                }
                R.id.rbSignRecord -> {
                    vpSign.currentItem = 1
                    cvTitle.setTitle(resources.getString(R.string.signInRecord))
                    setRight(1)
                }
                else -> {
                    vpSign.currentItem = 2
                    cvTitle.setTitle(resources.getString(R.string.resignRecord))
                    setRight(0)
                }
            }
        }
        rgSign.visibility = View.VISIBLE
        // A View keeps a single click listener, so this replaces the one set above and every tap
        // opens this activity's date picker.
        cvTitle.rightTxtView.setOnClickListener { showPiker() }

        getTime()
    }

    /**
     * 0 clears the label and icon; any other value shows the filter label with its icon.
     */
    private fun setRight(i: Int) {
        if (i == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }


    /**
     * 初始化fragment
     */
    private fun initFragment() {
        signListFragment.setTime()
        fragments.add(signListFragment)
        signRecordFragment.setTime("", "")
        fragments.add(signRecordFragment)
        reSignRecordFragment.setTime("", "")
        fragments.add(reSignRecordFragment)
    }


    /**
     * 选择时间
     * @param start
     * @param end
     */
    fun setTime(start: String, end: String) {
        // Only page 1 receives the chosen range; pages 0 and 2 reload with their own defaults.
        when (vpSign.currentItem) {
            0 -> {
                signListFragment.setTime()
            }
            1 -> {
                signRecordFragment.setTime(start, end)
            }
            2 -> {
                reSignRecordFragment.setTime("", "")
            }
        }
    }

    /**
     * 选择时间
     */
    private fun showPiker() {
        val endDate = Calendar.getInstance()
        val year = endDate[Calendar.YEAR]
        val listener = object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val startTime = DateUtils.formatTimestamp(date!!.time, "yyyy-MM-dd ") + "00:00:00" //开始时间00:00:00
                // For a date at midnight, adding 86,398,999 ms reaches 23:59:58.999 of the same
                // day, so both strings carry the same date.
                val endTime = DateUtils.formatTimestamp(date.time + day - 1, "yyyy-MM-dd ") + "23:59:59" //结束时间23:59:59

                setTime(startTime, endTime)


            }

        }
        //时间选择器

        PickerFactory.buildYearRangePicker(this, 1991, year, listener)
            .show()
    }

    private fun getTime() {
        localTime1 = System.currentTimeMillis()
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SERVICE_TIME, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    val data = resp?.data
                    // A null or empty body only shows a toast and stores no offset; a non-numeric
                    // body makes toLong throw.
                    if (!data.isNullOrEmpty()) {
                        localTime2 = System.currentTimeMillis()
                        serviceTime = data.toLong()
                        checkTime()
                    } else {
                        ToastUtils.showResToast(R.string.服务器时间异常)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken()
        )

    }

    //检查时间，手机内的时间可以作假，统一获取了服务器时间


    private fun checkTime() {
        // Example: localTime1 1000, localTime2 1300 and serviceTime 5300 give a differenceTime of
        // 300 and a differenceTime2 of 4000.
        differenceTime = localTime2 - localTime1
        differenceTime2 = serviceTime - localTime2
        MyApplication.getInstance()?.differenceTime2 = differenceTime2
        // The third logged value, localTime1 + differenceTime + differenceTime2, reduces to
        // serviceTime.
        LogUtil.error("local=" + DateUtils.formatTimestamp(localTime1, "yyyy-MM-dd HH:mm:ss") + "\n ser=" + DateUtils.formatTimestamp(serviceTime, "yyyy-MM-dd HH:mm:ss") + "\n  local2=" + DateUtils.formatTimestamp(localTime1 + differenceTime + differenceTime2, "yyyy-MM-dd HH:mm:ss"))
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the visible page on return; page 1 gets an empty range.
        setTime("", "")
    }

}
