/*
 * Hosts five notice-list tabs in a pager that doesn't swipe. Each tab is a NoticeListFragment with
 * a fixed notice type from 1 to 5 and, once a school list has loaded, the id of the selected
 * university. When the view is created, the fragment wires the radio group to the pager and the
 * selector row to a popup, then loads the user's schools. Students fetch schools from the handbook
 * endpoint; other users fetch staff records with duplicate universities removed. Each success path
 * fills the display names in schs, updates the selector and builds the tabs. Picking another
 * school changes selectPos and pushes the new id into the existing tabs without rebuilding them.
 */
package com.norroza.online.edu.view.fragment.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.ToastUtils

class NoticeNewsFragment : UIFragment() {


    private var tab1Fragment: NoticeListFragment? = null
    private var tab2Fragment: NoticeListFragment? = null
    private var tab3Fragment: NoticeListFragment? = null
    private var tab4Fragment: NoticeListFragment? = null
    private var tab5Fragment: NoticeListFragment? = null
    private var needInit: Boolean = false
    /**
     * Index into schs and, in parallel, into schools for students or staffs for other users. The
     * names are added in the same order as the entries, so one index selects matching entries in
     * both lists.
     */
    private var selectPos = 0

    private val TAG = javaClass.name
    /**
     * Display names in the same order as whichever of schools or staffs the user's role fills.
     * initFragment checks that this list is non-empty before it reads the entry at selectPos.
     */
    private val schs = arrayListOf<String>()

    private val fragments = arrayListOf<Fragment>()

    private val staffs = arrayListOf<UserStaff>()
    private val schools = arrayListOf<DataDir>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notice_news, container, false)
    }

    private fun init() {
        // Maps rb1 to rb5 onto pager pages 0 to 4, the same order in which initFragment adds the
        // tabs. Any other id leaves the page unchanged.
        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->

            val viewPager = requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
            when (checkedId) {
                R.id.rb1 -> viewPager.currentItem = 0
                R.id.rb2 -> viewPager.currentItem = 1
                R.id.rb3 -> viewPager.currentItem = 2
                R.id.rb4 -> viewPager.currentItem = 3
                R.id.rb5 -> viewPager.currentItem = 4
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showSchool()
        }

        // The role picks both the endpoint and the list that selectPos later indexes. initFragment
        // and notifyFrg make the same isStudent check, so all three must stay in agreement.
        if (isStudent) {
            getSchool()
        } else {
            getStaff()
        }
    }


    /**
     * Builds new tab fragments and replaces the pager adapter. A tab gets universityId only when
     * schs is non-empty. Example: a student with selectPos 0 and schools[0].id 7 gives all five
     * tabs universityId 7 with noticeType 1 to 5.
     */
    private fun initFragment() {
        needInit = false
        tab1Fragment = NoticeListFragment()
        tab2Fragment = NoticeListFragment()
        tab3Fragment = NoticeListFragment()
        tab4Fragment = NoticeListFragment()
        tab5Fragment = NoticeListFragment()

        // Each tab gets its own Bundle, so no two tabs share an arguments object.
        var bundle = Bundle()
        bundle.putInt("noticeType", 1)
        if (schs.isNotEmpty()) bundle.putInt("universityId", if (isStudent) schools[selectPos].id else staffs[selectPos].universityId)
        tab1Fragment?.arguments = bundle
        bundle = Bundle()
        bundle.putInt("noticeType", 2)
        if (schs.isNotEmpty()) bundle.putInt("universityId", if (isStudent) schools[selectPos].id else staffs[selectPos].universityId)
        tab2Fragment?.arguments = bundle
        bundle = Bundle()
        bundle.putInt("noticeType", 3)
        if (schs.isNotEmpty()) bundle.putInt("universityId", if (isStudent) schools[selectPos].id else staffs[selectPos].universityId)
        tab3Fragment?.arguments = bundle
        bundle = Bundle()
        bundle.putInt("noticeType", 4)
        if (schs.isNotEmpty()) bundle.putInt("universityId", if (isStudent) schools[selectPos].id else staffs[selectPos].universityId)
        tab4Fragment?.arguments = bundle
        bundle = Bundle()
        bundle.putInt("noticeType", 5)
        if (schs.isNotEmpty()) bundle.putInt("universityId", if (isStudent) schools[selectPos].id else staffs[selectPos].universityId)
        tab5Fragment?.arguments = bundle
        // Clearing first keeps exactly five entries, so pager positions 0 to 4 line up with rb1 to
        // rb5.
        fragments.clear()
        fragments.add(tab1Fragment!!)
        fragments.add(tab2Fragment!!)
        fragments.add(tab3Fragment!!)
        fragments.add(tab4Fragment!!)
        fragments.add(tab5Fragment!!)

        requireView().findViewById<NoScrollViewPager>(R.id.vpPager)?.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    /**
     * Updates the tabs that already exist with the newly selected university instead of recreating
     * them. selectPos comes from the popup over schs, which is index-aligned with schools or
     * staffs.
     */
    private fun notifyFrg() {
        if (isStudent) {
            tab1Fragment?.setUniversityId(schools[selectPos].id)
            tab2Fragment?.setUniversityId(schools[selectPos].id)
            tab3Fragment?.setUniversityId(schools[selectPos].id)
            tab4Fragment?.setUniversityId(schools[selectPos].id)
            tab5Fragment?.setUniversityId(schools[selectPos].id)
        } else {
            tab1Fragment?.setUniversityId(staffs[selectPos].universityId)
            tab2Fragment?.setUniversityId(staffs[selectPos].universityId)
            tab3Fragment?.setUniversityId(staffs[selectPos].universityId)
            tab4Fragment?.setUniversityId(staffs[selectPos].universityId)
            tab5Fragment?.setUniversityId(staffs[selectPos].universityId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * When this fragment becomes visible, it passes that visibility on to the tab the pager
     * currently shows. requireView throws if the view hasn't been created yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (needInit) {
                initFragment()
            } else if (fragments.isNotEmpty() && requireView().findViewById<NoScrollViewPager>(R.id.vpPager)?.adapter != null) {
                // currentItem indexes fragments directly because the pager pages and the list
                // follow the same order.
                fragments[requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem].userVisibleHint = isVisibleToUser
            }
        }
    }

    private fun getStaff() {
        OkHttpUtil.getInstance().requestAsyncGet(String.format(ThroughCodeApi.GET_STAFF, user?.id), TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                staffs.clear()
                schs.clear()
                // distinctBy keeps the first record for each universityId. A user with several
                // posts at one university therefore gets a single entry, and schs gets one name
                // per university.
                staffs.addAll(GsonUtil.parseList(resp?.data, UserStaff::class.java).distinctBy { it.universityId })
                if (staffs.isNotEmpty()) {
                    staffs.forEach {
                        schs.add(it.universityName)
                    }
                    setSchool()
                }
                // Runs even when the list is empty; the tabs are then built without a
                // universityId.
                initFragment()
            }

            // On failure no tabs are built, so the pager keeps no adapter.
            override fun OnFailed(errorMsg: String?, code: Int) {
                ToastUtils.showFormattedToast(errorMsg)
            }
        }, getToken())
    }

    private fun getSchool() {
        // Only the student path shows a loading indicator, and both callbacks dismiss it.
        showLoading(TAG)
        // The type parameter sends isDouble when it is non-null and non-zero, otherwise the user's
        // type. For example, isDouble 0 with type 2 sends 2.
        OkHttpUtil.getInstance().requestAsyncGet(HandBookApi.GET_SCHOOLS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                schools.clear()
                schs.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, DataDir::class.java))
                if (schools.isNotEmpty()) {
                    schools.forEach {
                        schs.add(it.name)
                    }
                    setSchool()
                }
                initFragment()
            }

            override fun OnFailed(errorMsg: String?, code: Int) {
                ToastUtils.showFormattedToast(errorMsg)
                dismissLoading()
            }
        }, getToken(), Param("userId", user?.id), Param("type", if (user?.isDouble != null && user?.isDouble != 0) user!!.isDouble else user!!.type))
    }

    /**
     * Shows the selected name and hides the selector row unless there are at least two schools to
     * choose between. It is called only after a non-empty fill or a popup pick, so schs has an
     * entry at selectPos.
     */
    private fun setSchool() {
        requireView().findViewById<TextView>(R.id.tvSelect)?.text = schs[selectPos]
        requireView().findViewById<LinearLayout>(R.id.llSelect)?.visibility = if (schs.size > 1) View.VISIBLE else View.GONE
    }

    /**
     * Shows the names in schs as a dropdown under tvTitle. The picked position becomes selectPos,
     * then the label and the existing tabs update.
     */
    private fun showSchool() {
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, result: String, popupWindow: PopupWindow) {
                selectPos = pos
                setSchool()
                notifyFrg()
            }
        }, schs).showAsDropDown(requireView().findViewById<TextView>(R.id.tvTitle))
    }

    /**
     * Reapplies the status bar style on every resume: a white bar, dark icons, and content fitted
     * below the system bars.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f).init()
    }
}
