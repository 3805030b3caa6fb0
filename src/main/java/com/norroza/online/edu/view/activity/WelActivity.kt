/*
 * Shows a four-page welcome pager that is left through a begin button. init() builds each page
 * from the same item layout, loading a pair of images into it with Glide. A radio group and the
 * ViewPager each drive the other: a swipe checks the matching radio button, and a checked button
 * moves the pager. Only the fourth page hides the radio group and shows the begin button. Tapping
 * that button opens LoginRegActivity, saves the app version name under "welcome" and closes this
 * screen.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import unnamed.DeviceUtils
import com.bumptech.glide.Glide
import unnamed.PrefsCache

/**
 * 欢迎界面
 */
class WelActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Hides the status bar so the pages fill the whole screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //初始化
        init()
    }

    private fun init() {
        val listViews = ArrayList<View>()
        val mInflater = LayoutInflater.from(this)
        // Each page inflates item_wel_img on its own, so the four pages share no views. Passing a
        // null parent means the layout's root layout attributes are not applied here.
        val view1 = mInflater.inflate(R.layout.item_wel_img, null)
        val imageView1 = view1.findViewById<ImageView>(R.id.ivImg1)
        val imageView2 = view1.findViewById<ImageView>(R.id.ivImg2)
        Glide.with(this).load(R.drawable.res_splash_icon1).into(imageView1)
        Glide.with(this).load(R.drawable.res_splash_txt11).into(imageView2)
        listViews.add(view1)
        val view2 = mInflater.inflate(R.layout.item_wel_img, null)
        val imageView12 = view2.findViewById<ImageView>(R.id.ivImg2)
        // These variable names are swapped compared with page 1. The icon still goes into ivImg1
        // and the text into ivImg2, so all four pages lay out alike.
        val imageView22 = view2.findViewById<ImageView>(R.id.ivImg1)
        Glide.with(this).load(R.drawable.res_splash_icon2).into(imageView22)
        Glide.with(this).load(R.drawable.res_splash_txt22).into(imageView12)
        listViews.add(view2)
        val view3 = mInflater.inflate(R.layout.item_wel_img, null)
        val imageView13 = view3.findViewById<ImageView>(R.id.ivImg2)
        val imageView23 = view3.findViewById<ImageView>(R.id.ivImg1)
        Glide.with(this).load(R.drawable.res_splash_icon3).into(imageView23)
        Glide.with(this).load(R.drawable.res_splash_txt33).into(imageView13)
        listViews.add(view3)
        val view4 = mInflater.inflate(R.layout.item_wel_img, null)
        val imageView14 = view4.findViewById<ImageView>(R.id.ivImg2)
        val imageView24 = view4.findViewById<ImageView>(R.id.ivImg1)
        Glide.with(this).load(R.drawable.res_splash_icon4).into(imageView24)
        Glide.with(this).load(R.drawable.res_splash_txt44).into(imageView14)
        listViews.add(view4)

        // The order the pages were added sets their pager index, 0 to 3. The radio buttons below
        // map rdSplash1 to rdSplash4 onto exactly these indexes.
        findViewById<ViewPager>(R.id.vpSplash).adapter = MyPagerAdapter(listViews)
        findViewById<Button>(R.id.btnBegin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Starts the login screen, records the current version name under "welcome", calls
                // removeNow() when the application instance is not null, and then finishes.
                // Because this activity finishes, Back does not return to it.
                startActivitys(LoginRegActivity().javaClass)
                PrefsCache.getInstance().putString("welcome", DeviceUtils.getVersionName(this@WelActivity))
                MyApplication.getInstance()?.removeNow()
                finish()
            }
        })
        // The radio group is made visible at startup, whatever the layout XML declares.
        findViewById<RadioGroup>(R.id.rgSplash).setVisibility(View.VISIBLE)
        findViewById<RadioGroup>(R.id.rgSplash).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                // An id outside rdSplash1 to rdSplash4 matches no branch and changes nothing.
                when (i) {
                    R.id.rdSplash1 -> {
                        findViewById<ViewPager>(R.id.vpSplash).currentItem = 0
                        findViewById<Button>(R.id.btnBegin).visibility = View.GONE
                        findViewById<RadioGroup>(R.id.rgSplash).visibility = View.VISIBLE
                    }

                    R.id.rdSplash2 -> {
                        findViewById<ViewPager>(R.id.vpSplash).currentItem = 1
                        findViewById<Button>(R.id.btnBegin).visibility = View.GONE
                        findViewById<RadioGroup>(R.id.rgSplash).visibility = View.VISIBLE
                    }

                    R.id.rdSplash3 -> {
                        findViewById<ViewPager>(R.id.vpSplash).currentItem = 2
                        findViewById<Button>(R.id.btnBegin).visibility = View.GONE
                        findViewById<RadioGroup>(R.id.rgSplash).visibility = View.VISIBLE
                    }

                    R.id.rdSplash4 -> {
                        // Only the last page swaps the page indicator for the begin button. Each
                        // other branch hides the button again, so it appears on page 4 alone.
                        findViewById<RadioGroup>(R.id.rgSplash).visibility = View.GONE
                        findViewById<Button>(R.id.btnBegin).visibility = View.VISIBLE
                        findViewById<ViewPager>(R.id.vpSplash).currentItem = 3
                    }
                }
            }
        })
        findViewById<ViewPager>(R.id.vpSplash).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Only onPageSelected is needed; the scroll progress and scroll-state callbacks are
            // left empty.
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageSelected(position: Int) {
                // check() triggers the checked-change listener above, so swipes and taps share its
                // visibility logic. For example, swiping to position 3 checks rdSplash4, which
                // hides the group and shows the button. Swiping back to 2 checks rdSplash3, which
                // hides the button and restores the group.
                if (position == 0) {
                    findViewById<RadioGroup>(R.id.rgSplash).check(R.id.rdSplash1)
                }
                if (position == 1) {
                    findViewById<RadioGroup>(R.id.rgSplash).check(R.id.rdSplash2)
                }
                if (position == 2) {
                    findViewById<RadioGroup>(R.id.rgSplash).check(R.id.rdSplash3)
                }
                if (position == 3) {
                    findViewById<RadioGroup>(R.id.rgSplash).check(R.id.rdSplash4)
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
    }
}
