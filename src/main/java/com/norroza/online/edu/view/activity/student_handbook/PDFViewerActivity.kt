/*
 * Shows a titled preview screen for a local PDF whose path arrives in the intent extras. A
 * non-empty "title" extra replaces the default preview title, and a non-empty "path" extra is
 * passed to init.
 */
package com.norroza.online.edu.view.activity.student_handbook

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norroza.online.edu.R
import com.norroza.online.edu.widget.CustomTitleBar

/**
 *  pdf预览
 */
class PDFViewerActivity : AppCompatActivity() {
    private val mTAG = javaClass.name;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.预览), this)
        intent?.let {
            it.extras?.let { bd ->
                if (bd.getString("title", "").isNotEmpty()) {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(bd.getString("title"), this)
                }
                if (bd.getString("path", "").isNotEmpty()) {
                    init(bd.getString("path", ""))
                }
            }
        }
    }

    private fun init(path: String) {
    }

}
