/*
 * Role-picking screen with three tappable images for a normal user, a student and a teacher. Shake
 * and scale animations start on the images, and their top and right margins are rescaled against
 * the screen size. A tap stores a numeric role in the application instance and opens the next
 * screen with the same role in its extras. Role 3 goes to NormalRegActivity, and roles 2 and 1
 * both go to LoginActivity.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DensityUtil
import unnamed.LogUtil

class ChoiceRoleActivity : UIActivity(), View.OnClickListener {

    private var views = arrayListOf<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_role)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cv_title).setLeftImg(R.mipmap.chacha)
        findViewById<CustomTitleBar>(R.id.cv_title).setTitleWithBack(resources.getText(R.string.choice_role), this)
        // One Animation instance is shared by all five views, so they move in step.
        AnimationUtils.loadAnimation(this, R.anim.anim_shake).run {
            findViewById<ImageView>(R.id.ivCloud1).startAnimation(this)
            findViewById<ImageView>(R.id.ivCloud2).startAnimation(this)
            findViewById<ImageView>(R.id.ivNormal).startAnimation(this)
            findViewById<ImageView>(R.id.ivTeacher).startAnimation(this)
            findViewById<ImageView>(R.id.ivStudent).startAnimation(this)
        }
        AnimationUtils.loadAnimation(this, R.anim.anim_scale).run {
            findViewById<ImageView>(R.id.iTeacher).startAnimation(this)
            findViewById<ImageView>(R.id.iStudent).startAnimation(this)
            findViewById<ImageView>(R.id.iNormal).startAnimation(this)
        }
        // The code uses index 0 of the result as the width and index 1 as the height.
        val screen = DensityUtil.getScreenSize(this)
        // This is the reference size divided by the actual size, so smaller screens get larger
        // factors: on a screen 1280 high, h is 1.5 and a top margin of 40 becomes 60.
        val h = 1920f / screen[1]
        val w = 1080f / screen[0]
        LogUtil.error(" w=$w \nh=$h")
        findViewById<ImageView>(R.id.ivNormal).layoutParams.run {
            // This cast throws if the view's parent uses layout params without margins.
            this as ViewGroup.MarginLayoutParams
            // Only the top and right margins are scaled; the left and bottom margins are kept as
            // they are, and the result is truncated to an int.
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.iNormal).layoutParams.run {
            this as ViewGroup.MarginLayoutParams
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.ivTeacher).layoutParams.run {
            this as ViewGroup.MarginLayoutParams
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.iTeacher).layoutParams.run {
            this as ViewGroup.MarginLayoutParams
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.ivStudent).layoutParams.run {
            this as ViewGroup.MarginLayoutParams
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.iStudent).layoutParams.run {
            this as ViewGroup.MarginLayoutParams
            this.setMargins(this.leftMargin, (this.topMargin * h).toInt(), (this.rightMargin * w).toInt(), this.bottomMargin)
        }
        findViewById<ImageView>(R.id.ivNormal).setOnClickListener {
            // The role is stored before the next screen starts; if getInstance returns null,
            // nothing is stored but the screen still opens.
            MyApplication.getInstance()?.role = 3
            startActivity(NormalRegActivity().javaClass, Bundle().apply { putInt("role", 3) })
        }
        findViewById<ImageView>(R.id.ivStudent).setOnClickListener {
            MyApplication.getInstance()?.role = 2
            // The student and teacher buttons open the same login screen and differ only in the
            // role value, 2 here and 1 below.
            startActivity(LoginActivity().javaClass, Bundle().apply { putInt("role", 2) })
        }
        findViewById<ImageView>(R.id.ivTeacher).setOnClickListener {
            MyApplication.getInstance()?.role = 1
            startActivity(LoginActivity().javaClass, Bundle().apply { putInt("role", 1) })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }
}
