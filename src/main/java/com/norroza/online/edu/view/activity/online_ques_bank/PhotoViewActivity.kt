/*
 * Shows one image with a title: the "url" extra is loaded into photo_view through glidePrivate,
 * the "name" extra becomes the title text, and the back button calls onBackPressed().
 */
package com.norroza.online.edu.view.activity.online_ques_bank

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norroza.online.edu.R
import kotlinx.android.synthetic.main.activity_photo_view.*
import unnamed.glidePrivate

class PhotoViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        intent.extras?.run {
            photo_view.glidePrivate(getString("url"))
            tvTitle.text = getString("name")
        }
        back_btn.setOnClickListener {
            onBackPressed()
        }
    }
}
