/*
 * Shows the activity_take_pic layout; needCrop starts false, defaultPath starts at
 * DirManager.imgPath and mFilePath starts empty.
 */
package com.norroza.online.edu.view.activity.camera

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.view.UIActivity

class TakePicActivity : UIActivity() {
    private var needCrop = false
    private var defaultPath: String = DirManager.imgPath
    private var mFilePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_pic)
    }
}
