/*
 * Shows up to three behavior-check pages in a view pager switched by a radio-group tab bar, with a
 * university picker for the patrol and approve pages. If the intent extras mark the user as a
 * patroler, init first fetches the university list asynchronously and only then builds the pages;
 * otherwise it builds them at once. The title bar's right text serves as an add button or as a
 * record count, depending on the selected tab and on callbacks from the fragments. Each setSchool
 * call pushes the selected university id into the patrol and approve fragments, and an OK result
 * from a started screen refreshes the patrol list.
 */
package com.norroza.online.edu.view.activity.check_behavior

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.check_behavior.BehaviorApproveFragment
import com.norroza.online.edu.view.fragment.check_behavior.PatrolBehaviorFragment
import com.norroza.online.edu.view.fragment.check_behavior.SchoolBehaviorFragment

import kotlinx.android.synthetic.main.activity_behavior_manage.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

class BehaviorManageActivity : UIActivity() {
    //主页三个Tab
    private var patrolFragment: PatrolBehaviorFragment? = null
    private var approveFragment: BehaviorApproveFragment? = null
    private var isPatroler = false
    private var isSchoolPatroler = false
    private var school: SchoolBehaviorFragment? = null

    //选中的大学position
    private var schoolPos: Int = 0
    /**
     * Request code passed when opening CheckBehaviorActivity from the add button.
     */
    private var req_refresh = 0x133

    /**
     * Parallel to fragment: tags[i] names the page fragment[i], so a tab maps to its pager index
     * through indexOf.
     */
    private val tags = ArrayList<String>()
    private val fragment = ArrayList<Fragment>()
    /**
     * Stays -1 until setSchool picks a university from a non-empty list.
     */
    private var schoolId = -1
    private val schools = ArrayList<DataDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_behavior_manage)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.行为检查), this)
        // Both flags are set only when the intent carries extras; with neither flag set,
        // getFragment adds no pages.
        intent?.extras?.let {
            isPatroler = it.getBoolean("isPatroler", false)
            isSchoolPatroler = !user_2?.schoolPatrolList.isNullOrEmpty()
        }
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rd1.id) {
                vpPager.currentItem = tags.indexOf("patrol")
                cvTitle.rightTxtView.text = getString(R.string.新增)
                setSchool()
            } else if (checkedId == rd2.id) {
                vpPager.currentItem = tags.indexOf("approve")
                cvTitle.rightTxtView.text =
                    if (approveFragment!!.getTotal() >= 0) "共" + approveFragment?.getTotal() + "条记录" else ""
                setSchool()
            } else if (checkedId == rd3.id) {
                vpPager.currentItem = tags.indexOf("schoolPatrol")
                cvTitle.rightTxtView.text = school?.getNew()
                llSelect.visibility = View.GONE
            }
        }
        cvTitle.rightTxtView.setOnClickListener {
            val text = cvTitle.rightTxtView.text
            if (text == getString(R.string.新增)) {
                // A single page can only be the school page, because the patroler path always adds
                // two, so the tab bar is hidden and the school fragment handles the add.
                if (fragment.size == 1) {
                    school?.createNew()
                } else if (rgTab.checkedRadioButtonId == rd1.id) {
                    // The activity's own extras are reused, so the add screen receives the
                    // original extras plus role and the current universityId.
                    val bundle = intent?.extras

                    bundle?.putString("role", "patrol")
                    bundle?.putInt("universityId", schoolId)
                    startActivityForResult(CheckBehaviorActivity::class.java, bundle!!, req_refresh)
                } else {
                    school?.createNew()
                }
            }
        }
        if (isPatroler) {
            getSchool()
        } else {
            getFragment()
        }
    }

    //获取fragment显示
    private fun getFragment() {
        // Clearing first keeps tags and fragment aligned and stops a repeated call from adding
        // duplicate pages.
        tags.clear()
        fragment.clear()

        if (isPatroler) {
            cvTitle.rightTxtView.text = getString(R.string.新增)
            rd1.visibility = View.VISIBLE
            rd2.visibility = View.VISIBLE
            patrolFragment = PatrolBehaviorFragment()
            approveFragment = BehaviorApproveFragment()
            // The id is captured when the fragments are built; in the patroler path getSchool has
            // already run setSchool, so this is the first university's id.
            val bundle1 = Bundle().also {
                it.putInt("universityId", schoolId)
                it.putString("role", "patrol")
            }
            val bundle2 = Bundle().also {
                it.putInt("universityId", schoolId)
                it.putString("role", "approve")
            }
            patrolFragment?.arguments = bundle1
            approveFragment?.arguments = bundle2
            fragment.add(patrolFragment as PatrolBehaviorFragment)
            fragment.add(approveFragment as BehaviorApproveFragment)
            tags.add("patrol")
            tags.add("approve")

            approveFragment?.setCallback(object : BehaviorApproveFragment.ResponseCallback {
                override fun onResponse(total: Int) {
                    if (rgTab.checkedRadioButtonId == rd2.id) {
                        cvTitle.rightTxtView.text =
                            if (approveFragment!!.getTotal() >= 0) "共" + approveFragment?.getTotal() + "条记录" else ""
                    }
                }
            })
        }
        if (isSchoolPatroler) {
            rd3.visibility = View.VISIBLE
            school = SchoolBehaviorFragment()
            school?.setCallback(object : SchoolBehaviorFragment.ResponseCallback {
                override fun onResponse(str: String) {
                    // With only the school page present the tab bar is hidden and no radio button
                    // is checked, so the text is updated without the rd3 check.
                    if (rgTab.checkedRadioButtonId == rd3.id || fragment.size == 1) {
                        cvTitle.rightTxtView.text = str
                    }
                }
            })
            fragment.add(school as SchoolBehaviorFragment)
            tags.add("schoolPatrol")
        }
        // One page or none needs no tab bar.
        rgTab.visibility = if (fragment.size <= 1) View.GONE else View.VISIBLE
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragment)
    }

    private fun notifyFrg() {
        patrolFragment?.setUniversity(schoolId)
        approveFragment?.setUniversity(schoolId)
    }


    private fun setSchool() {
        // With no universities, schoolId keeps its value and the picker is left unchanged.
        if (schools.isEmpty()) return
        tvSelect.text = schools[schoolPos].name
        llSelect.setOnClickListener { showSchools() }
        schoolId = schools[schoolPos].id
        notifyFrg()
        // The picker appears only when there are at least two universities and the patrol or
        // approve tab is checked; with a single university it stays hidden.
        if (schools.size > 1 && rgTab.checkedRadioButtonId == rd2.id) llSelect.visibility =
            View.VISIBLE
        else if (schools.size > 1 && rgTab.checkedRadioButtonId == rd1.id) llSelect.visibility =
            View.VISIBLE
        else llSelect.visibility = View.GONE
    }

    private fun showSchools() {
        if (schools.isEmpty()) return
        // This local list of names shadows the field, which is read through this.schools.
        val schools = ArrayList<String>()
        for (dir in this.schools) {
            schools.add(dir.name)
        }
        DateUtils.showList(this, schools, OnOptionsSelectListener { options1, _, _, _ ->
            if (schoolPos != options1) {
                schoolPos = options1
                setSchool()
            }
        })
    }

    private fun getSchool() {
        showLoading(mTag)
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_PATROL_SCHOOL, mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // keep the first entry for each university id
                    schools.addAll(
                        GsonUtil.parseList(
                            resp!!.data,
                            DataDir().javaClass
                        ).distinctBy { it.id }
                    )
                    // setSchool has to run before getFragment so that schoolId is set when it is
                    // copied into the fragments' arguments.
                    if (schools.isNotEmpty()) {
                        setSchool()
                    }
                    getFragment()
                    dismissLoading()
                }

                // On failure getFragment is never called, so the pager stays empty.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result refreshes the patrol list, whatever its request code.
        if (resultCode == Activity.RESULT_OK) {
            //刷新
            patrolFragment?.setRefresh()
        }
    }
}
