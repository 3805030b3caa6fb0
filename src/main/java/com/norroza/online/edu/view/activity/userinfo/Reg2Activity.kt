/*
 * Hosts a two-page registration flow in a ViewPager. Page 0 (RegFragment1_v2) verifies a phone and
 * code; page 1 (RegFragment2_v2) completes with that phone, and the title follows the selected
 * page. Page 0's listener moves to page 1 and hands over phone, code and country, and page 1's
 * listener returns the phone to the caller through setResultOk. Launched with a phone and type 2,
 * it jumps straight to page 1. With extras but no phone, or with a phone but another type, a
 * delayed agreement popup is shown, and the activity finishes if the popup is dismissed without
 * agreement.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.login_reg.RegFragment1_v2
import com.norroza.online.edu.view.fragment.login_reg.RegFragment2_v2

import kotlinx.android.synthetic.main.activity_find_pwd.*

class Reg2Activity : UIActivity() {
    private val tag = this::class.java.name
    // Set only by the agreement popup's result callback and read when the popup is dismissed.
    var isAgree = false
    // Index 0 is the verify page and index 1 the password page, matching the currentItem checks
    // below.
    private val fragments = ArrayList<Fragment>()
    // Lazy, so the Handler is first created by showPop or by onDestroy, bound to the main looper.
    private val handler by lazy { Handler(mainLooper) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        init()
    }

    private fun init() {
        cvTitle.setTitle(getString(R.string.reg))
        val frg2 = RegFragment1_v2()
        val fragment2 = RegFragment2_v2()
        fragments.add(frg2)
        fragments.add(fragment2)
        vpFind.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        // With no extras at all, neither the popup nor any prefill happens.
        intent.extras?.let {
            val phone = it.getString("phone", "")
            if (phone.isNullOrEmpty()) {
                showPop()
            } else {

                if (it.getInt("type", 0) == 2) {
                    cvTitle.setTitle(getString(R.string.setPwd))
                    vpFind.currentItem = 1
                    // The type-2 path passes six extras to page 1, with missing ones becoming "",
                    // and skips the agreement popup.
                    fragment2.setPhone(it.getString("phone", ""), it.getString("code", ""), it.getString("nicname", ""), it.getString("union", ""), it.getString("countryType", ""), it.getString("openId", ""))
                }else{
                    showPop()
                }
                // Runs for any non-empty phone, so page 0 is prefilled even when the pager starts
                // on page 1.
                frg2.setPhone(it.getString("phone", ""))
            }
        }

        frg2.setListener(object : RegFragment1_v2.VerifyListener {
            override fun onVerify(phone: String, code: String, country: String) {
                // Advances only from page 0, so a verify callback that arrives while already on
                // page 1 does not set the phone again.
                if (vpFind.currentItem == 0) {
                    vpFind.currentItem = 1
                    fragment2.setPhone(phone, code, country)
                }
            }
        })
        fragment2.setListener(object : RegFragment2_v2.OnVerifyListener {
            override fun onVerify(phone: String) {
                val bundle = Bundle()
                bundle.putString("phone", phone)
                setResultOk(bundle)
            }
        })
        vpFind.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page 1 shows the setPwd title; any other position shows the reg title.
            override fun onPageSelected(position: Int) {

                if (position == 1) {
                    cvTitle.setTitle(getString(R.string.setPwd))
                } else {
                    cvTitle.setTitle(getString(R.string.reg))
                }
            }

        })
        cvTitle.setOnClick(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.titlebar_img_left -> {
                        // On page 1, and when the pager has more than one child view, the back
                        // arrow steps back to page 0; otherwise it leaves through onBackPressed.
                        if (vpFind.currentItem == 1 && vpFind.childCount > 1) {
                            vpFind.currentItem = vpFind.currentItem - 1
                        } else {
                            onBackPressed()
                        }
                    }
                }
            }
        })
    }

    private fun showPop() {
        // Posted 500 ms later on the main looper; onDestroy removes it if it is still pending.
        handler.postDelayed((object : Runnable {
            override fun run() {
                val agreement = PopWindowUtil.getAgreement(true, this@Reg2Activity, object : PopWindowUtil.StringResultListener {
                    override fun onResult(content: String) {
                        isAgree = true
                    }

                })
                agreement.showAsDropDown(cvTitle)
                // If the popup is dismissed before its result callback has set isAgree, the
                // activity finishes, ending registration.
                agreement.setOnDismissListener {
                    if (!isAgree) {
                        finish()
                    }
                }
            }

        }), 500)
    }

    override fun onDestroy() {
        // Drops a popup post that has not yet run, before the activity is torn down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

}
