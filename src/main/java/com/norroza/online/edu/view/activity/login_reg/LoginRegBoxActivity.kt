/*
 * Runs the forgot-password, login and two-step registration screens as five fragments in one
 * pager, and moves between pages when a fragment fires a callback. The page order comes from the
 * adapter list: find1, find2, login, reg1, reg2 at indexes 0 to 4. Each callback sets the pager's
 * currentItem to one of those indexes and passes data to the target fragment, usually a phone
 * number. The starting page comes from the "mode" intent extra, and the page-change listener keeps
 * the title in step with the shown page.
 */
package com.norroza.online.edu.view.activity.login_reg

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.FindPwd1Fragment
import com.norroza.online.edu.view.fragment.FindPwd2Fragment
import com.norroza.online.edu.view.fragment.login_reg.LoginFragment
import com.norroza.online.edu.view.fragment.login_reg.RegFragment1_v2
import com.norroza.online.edu.view.fragment.login_reg.RegFragment2_v2
import com.norroza.online.edu.widget.NoScrollViewPager

class LoginRegBoxActivity : UIActivity() {
    /**
     * The fragments are created once with the activity. The same instances go into the adapter and
     * are referenced by every listener, so a callback always reaches the fragment that is on
     * screen.
     */
    private val find1: FindPwd1Fragment = FindPwd1Fragment()
    private val find2 = FindPwd2Fragment()
    private val login = LoginFragment()
    private val reg1 = RegFragment1_v2()
    val reg2 = RegFragment2_v2()

    /**
     * This is a shared callback shape. Only the login fragment's listener looks at type; the other
     * listeners ignore it and use just the bundle.
     */
    interface ClickListener {
        fun onClick(type: ClickType, bundle: Bundle)
    }

    enum class ClickType {
        FIND1, FIND2, LOGIN, REG,REG2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of these credential screens.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_login_reg_box)
        init()
    }

    private fun init() {
        ImmersionBar
            .with(this)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .init()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
            // This is called right after finish() so the close button uses the bottom_out exit
            // animation.
            overridePendingTransition(R.anim.anim_not, R.anim.bottom_out)
        }
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.login)

        // When the intent has no extras, initFragment is not called, so the pager gets no adapter,
        // no listeners and no starting page.
        val bundle = intent?.extras
        bundle?.let {
            // If extras exist but have no "mode", page 2 (login) is shown. For example, mode 3
            // opens the first registration step.
            val mode = it.getInt("mode", 2)
            initFragment(mode)
        }

    }

    private fun initFragment(pos: Int) {
        //从登录点击忘记密码
        login.setListener(object : ClickListener {
            override fun onClick(type: ClickType, bundle: Bundle) {
                // FIND1 goes to page 0 and REG goes to page 3, and each carries the phone already
                // typed. A missing "phone" key becomes "" instead of null. Any other type does
                // nothing.
                when (type) {
                    ClickType.FIND1 -> {
                        findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                        find1.setPhone(bundle.getString("phone", ""))
                    }
                    ClickType.REG -> {
                        findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 3
                        reg1.setPhone(bundle.getString("phone", ""))
                    }
                    else -> {

                    }
                }
            }

        })
        //注册验证
        reg1.setListener(object : RegFragment1_v2.VerifyListener {
            override fun onVerify(phone: String, code: String, country: String) {
                // The pager only advances to page 4 if the registration step is the current page,
                // so a verify call from any other page moves nothing.
                if (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem == 3) {
                    findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 4
                    // reg2 gets the phone, code and country one second after the switch, and this
                    // runs on the main thread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        reg2.setPhone(phone, code, country)
                    }, 1000)
                }
            }
        })
        //已有账户
        reg1.setListener(object :ClickListener{
            override fun onClick(type: ClickType, bundle: Bundle) {
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                login.setData(bundle)
            }

        })
        // After the second registration step, the login page is prefilled with the registered
        // phone.
        reg2.setListener(object :RegFragment2_v2.OnVerifyListener{
            override fun onVerify(phone: String) {
                val bundle = Bundle()
                bundle.putString("phone",phone)
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                login.setData(bundle)
            }
        })

        //点击登录直接到登陆页
        find1.setListener(object : ClickListener {
            override fun onClick(type: ClickType, bundle: Bundle) {
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                login.setData(bundle)
            }
        })
        //忘记密码验证
        find1.setListener(object : FindPwd1Fragment.VerifyListener {
            override fun onVerify(phone: String, code: String, country: String) {
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                find2.sendCode(code, phone, country)
            }
        })
        //设置密码成功标记
        find2.setListener(object : FindPwd2Fragment.OnVerifyListener {
            override fun onVerify(phone: String) {
                val bundle = Bundle().apply {
                    putString("phone", phone)
                }
                login.setData(bundle)
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }

        })
        findViewById<NoScrollViewPager>(R.id.vpPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages 0 and 1 share the forgot-password title. An index outside 0 to 4 leaves
                // the title unchanged.
                when (position) {
                    0 -> findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.forgetPwd)
                    1 -> findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.forgetPwd)
                    2 -> findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.login)
                    3 -> findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.reg)
                    4 -> findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.setPwd)

                }
            }

        })
        // The order of this list defines the indexes that every callback above uses.
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, arrayListOf(find1, find2, login,reg1,reg2))
        findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = pos
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
    }


}
