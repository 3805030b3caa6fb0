/*
 * Hosts the random-pick screen: two fragment tabs, one for picking and one for its records, both
 * scoped to a school chosen from a list supplied by the server. init wires the tab group to the
 * pager and the title, then getSchools loads the schools. On success, getCacheSchool restores the
 * last saved choice into schoolPos, setSchool shows and saves that choice and pushes it to both
 * fragments, and initFragment attaches the fragments to the pager. Picking another school from the
 * dropdown reruns setSchool, so the fragments receive the new id and name through setType instead
 * of being recreated.
 */
package com.norroza.online.edu.view.activity.random

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.random.InteractiveFragment
import com.norroza.online.edu.view.fragment.random.InteractiveRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.PrefsCache
import unnamed.ToastUtils

//随机点名主界面

class RandomMainActivity : UIActivity() {
    /**
     * Used both as the request tag and as the loading tag.
     */
    private val tag = javaClass.name
    /**
     * Both fragments are created once with the activity and kept, so later school changes reach
     * the same instances.
     */
    private val f1 = InteractiveFragment()
    private val f2 = InteractiveRecordFragment()
    private val schools=ArrayList<TableSchool>()
    /**
     * Index into schools. It only has meaning once schools is non-empty, and every read of it
     * comes after that check.
     */
    private var schoolPos=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_random_main)
        init()
    }
    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.随机抽人), this)
        // The first tab shows page 0 and clears the title's right text. Any other checked id shows
        // page 1 under the records title.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { group, i ->
            if (i==R.id.rbTab1){
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.随机抽人), this)
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text=""
            }else{
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.记录), this)
            }
        }

        // The fragments are attached only after the schools arrive, because their arguments need
        // the selected school.
        getSchools()
    }
    private fun initFragment() {
        val fragments = ArrayList<Fragment>()
        //创建携带内容的bundle
        val bundle = Bundle()
        // One Bundle instance is shared by both fragments.
        bundle.putInt("universityId", schools[schoolPos].id)
        bundle.putString("universityName", schools[schoolPos].name)
        //传递bundle 到每个fragment
        f1.arguments = bundle
        f2.arguments = bundle
        //填充Fragment
        fragments.add(f1)
        fragments.add(f2)
        //填充ViewPager
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun notifyFrg(){
        //创建携带内容的bundle
        val bundle = Bundle()
        bundle.putInt("universityId", schools[schoolPos].id)
        bundle.putString("universityName", schools[schoolPos].name)
        //传递bundle 到每个fragment
        f1.setType(bundle)
        f2.setType(bundle)
    }

    private fun getSchools(){
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_SCHOOLS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                // The parsed list replaces the old one entirely. On an empty result the pager
                // never gets an adapter, and only a toast is shown.
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool::class.java))
                if (!schools.isEmpty()){
                    // Order matters here: schoolPos must be restored before setSchool reads it,
                    // and setSchool saves the id and notifies the fragments before initFragment
                    // attaches them.
                    getCacheSchool()
                    setSchool()
                    initFragment()
                }else{
                    ToastUtils.showResToast(R.string.未获取到学校信息)
                }
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken())
    }

    //获取缓存保存的学校
    private fun getCacheSchool(){
        // If no school has the cached id, schoolPos keeps its current value, which is 0 on the
        // first load. For example, a cached id of 7 with school ids 3, 7 and 9 gives schoolPos 1.
        val id=PrefsCache.getInstance().getInt("TSchoolId")
        schools.forEach {
            if (id==it.id){
                schoolPos=schools.indexOf(it)
            }
        }
    }

    private fun setSchool(){
        // With only one school the selector is hidden, since there is nothing to switch to.
        if (schools.size==1) {
            findViewById<LinearLayout>(R.id.llSelect).visibility= View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llSelect).visibility= View.VISIBLE
        }
        findViewById<TextView>(R.id.tvSelect).text=schools[schoolPos].name
        // Saving the id here lets the next launch preselect this school through getCacheSchool.
        PrefsCache.getInstance().putInt("TSchoolId", schools[schoolPos].id)
        findViewById<TextView>(R.id.tvSelect).setOnClickListener {
            showSchools()
        }
        notifyFrg()
    }

    private fun showSchools(){
        if (schools.isEmpty()) return
        val schoolStr=ArrayList<String>()
        schools.forEach {
            schoolStr.add(it.name)
        }
        // pos is the index of the tapped row. schoolStr is built in the same order as schools, so
        // pos indexes schools directly.
        val popListView = PopWindowUtil.getWhiteSimpleListPop(this, object :PopWindowUtil.InputResultListener{
            override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                schoolPos=pos
                setSchool()
                pop.dismiss()
            }

        }, schoolStr)
        // The later assignment below overrides this one, so touches outside the list do dismiss
        // it.
        popListView.isOutsideTouchable = false
        popListView.isFocusable = true
        popListView.isOutsideTouchable = true
        popListView.showAsDropDown(findViewById<LinearLayout>(R.id.llSelect))
    }
}
