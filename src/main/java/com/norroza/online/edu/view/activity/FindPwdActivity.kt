/*
 * Runs password recovery as a two-page pager, with FindPwd1Fragment on page 0 and FindPwd2Fragment
 * on page 1. The second fragment's verify callback moves the pager forward. The title bar's back
 * icon steps from page 1 back to page 0 before it leaves the screen.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.FindPwd1Fragment
import com.norroza.online.edu.view.fragment.FindPwd2Fragment

import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : UIActivity() {

    private val tag = javaClass.name

    private val fragments = ArrayList<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        setStatusBar(false, true)
        init()
    }


    private fun init() {
        cvTitle.setTitle(getString(R.string.forgetPwd))
        val f1 = FindPwd1Fragment()
        val f2 = FindPwd2Fragment()

        this.intent.extras?.apply {
            getString("phone", "")
        }

        f1.setListener(FindPwdVerifyListener())
        // Advances only from page 0, so a repeated callback while already on page 1 does nothing.
        f2.setListener(object : FindPwd2Fragment.OnVerifyListener {
            override fun onVerify(phone: String) {
                if (vpFind.currentItem == 0) {
                    vpFind.currentItem = 1
                }
            }

        })

        // The order here sets the page index each fragment gets in the adapter.
        fragments.add(f1)
        fragments.add(f2)

        vpFind.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)

        // Clicks on other title views are ignored; on page 0 the back icon defers to
        // onBackPressed.
        cvTitle.setOnClick(View.OnClickListener { v ->
            if (v.id == R.id.titlebar_img_left) {
                if (vpFind.currentItem == 1) {
                    vpFind.currentItem = vpFind.currentItem - 1
                } else {
                    onBackPressed()
                }

            }
        })
    }

}
