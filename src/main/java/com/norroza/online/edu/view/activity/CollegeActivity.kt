/*
 * Shows one major's details. The major id and an optional university name come from the intent
 * extras, and the major is fetched over the network. The JSON reply fills majorDetail, and that
 * data feeds up to three pager pages: a university image list, a major image list and a plan
 * lesson page. The university page is added only when the type is not 2. The title bar's right
 * text opens a popup of universities, and picking a different name updates uName and reloads the
 * pages through changeFragment.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.MajorDetail
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.ImgListFragment
import com.norroza.online.edu.view.fragment.LessonFragment
import kotlinx.android.synthetic.main.activity_college.*
import org.json.JSONObject
import unnamed.ToastUtils

/**
 * 专业详情界面
 */
class CollegeActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private val fragments = ArrayList<Fragment>()
    private var majorId = ""
    var uName = ""
    val majorDetail = MajorDetail()
    private val university = ImgListFragment()
    private val major = ImgListFragment()
    private val plan = LessonFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_college)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.专业详情), this)
        //数据
        if (null != intent.extras) {
            // The major is requested only when extras exist. A missing "id" key becomes an empty
            // majorId, and without extras nothing loads at all.
            majorId = intent.extras!!.getString("id", ""); uName = intent.extras!!.getString("uName",""); getObj()
        }
        //click
        rgCollege.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Tab-to-page mapping depends on whether the university page was added. With three
                // pages, rd1 is 0 (university), rd3 is 1 and rd2 is 2. With two pages, rd3 is 0
                // and rd2 is 1.
                R.id.rd1 -> vpCollege.currentItem = 0
                R.id.rd2 -> vpCollege.currentItem = if (fragments.size>2) 2 else 1
                R.id.rd3 -> vpCollege.currentItem = if (fragments.size>2) 1 else 0
            }
        }
        cvTitle.rightTxtView.setOnClickListener {
            val list = ArrayList<String>()
            // Only universities whose major type is 1 are offered in the switch popup.
            majorDetail.universityList.forEach {
                if (it.major.type==1)
                    list.add(it.name)
            }
            PopWindowUtil.getWhiteListPop(this, object : PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                    // Picking the name already shown does nothing, so the pages are not reloaded
                    // needlessly.
                    if (uName != content) {
                        uName = content
                        changeFragment()
                    }
                }
            }, list).showAsDropDown(cvTitle, 0, 0, 5)
        }
    }

    private fun getObj() {
        showLoading(TAG)
        // The token and majorId travel with the GET request. TAG is also passed, the same value
        // used for the loading dialog.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MAJOR_OBJ, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null response skips parsing, so the pager gets no adapter and the pages stay
                // unset. The loading dialog is still dismissed.
                doParse(resp?.data)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("majorId", majorId))
    }

    private fun doParse(str: String?) {
        if (str != null) {
            val json = JSONObject(str)
            // The opt getters do not throw on absent keys. A missing number becomes 0 and a
            // missing string becomes empty, so a missing "type" is treated as not 2.
            majorDetail.id = json.optInt("id")
            majorDetail.name = json.optString("name")
            majorDetail.banner = json.optString("banner")
            majorDetail.description = json.optString("description")
            majorDetail.appDescription = json.optString("appDescription")
            majorDetail.appBanner = json.optString("appBanner")
            majorDetail.code = json.optString("code")
            majorDetail.type = json.optInt("type")
            majorDetail.content = json.optString("content")
            majorDetail.universityList = GsonUtil.parseList(json.optString("universityList"), MajorDetail.University::class.java)
            initFragment()
        }
    }

    private fun initFragment() {
        for (mj in majorDetail.universityList) {
            // An empty uName takes the first university in the list. Otherwise the first entry
            // whose name equals uName is used. If nothing matches, the university page gets no
            // data.
            if (uName.isEmpty()) {
                university.setData(mj.description.split("$#")) ; break
            }
            if (mj.name == uName) {
                university.setData(mj.description.split("$#")) ; break
            }
        }
        // Descriptions are split on "$#", so "a$#b" yields two items. An empty description yields
        // a single empty item.
        major.setData(majorDetail.appDescription.split("$#"))
        plan.setData(majorDetail.content)
        // Type 2 has no university page. Checking rd2 here fires the listener before the pager has
        // an adapter, so the plan page (index 1) is selected again once the adapter is set.
        if (majorDetail.type==2){
            rd1.visibility = View.GONE
            rgCollege.visibility = View.VISIBLE
            rd2.isChecked = true
        }else{
            // The switch text is set only when a university page exists to switch.
            cvTitle.rightTxtView.text = " 切换 "
            fragments.add(university)
            rd1.visibility = View.VISIBLE
            rgCollege.visibility = View.VISIBLE
        }
        fragments.add(major)
        fragments.add(plan)
        // The adapter is set after all pages are added. Their order here fixes the indexes the
        // radio listener relies on.
        vpCollege.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        if (majorDetail.type==2) vpCollege.currentItem = 1
    }

    fun changeFragment(){

        // University data is refreshed only when type is not 2. Major and plan pages are always
        // reloaded and notified.
        if (majorDetail.type!=2)
            // This is the same lookup as initFragment, but each page is also told to refresh its
            // adapter because the pages are already shown.
            for (mj in majorDetail.universityList) {
                if (uName.isEmpty()) {
                    university.setData(mj.description.split("$#")) ; university.notifyAdp(); break
                }
                if (mj.name == uName) {
                    university.setData(mj.description.split("$#")) ; university.notifyAdp(); break
                }
            }
        major.setData(majorDetail.appDescription.split("$#")); major.notifyAdp()
        plan.setData(majorDetail.content);  plan.notifyAdp()
    }
}
