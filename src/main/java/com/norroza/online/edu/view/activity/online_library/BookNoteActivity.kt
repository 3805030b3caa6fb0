/*
 * Shows a single reading note: the "obj" extra is parsed as a BookNote and its content is put into
 * tvContent under a title bar with a back button.
 */
package com.norroza.online.edu.view.activity.online_library

import android.os.Bundle
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.BookNote
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

class BookNoteActivity : UIActivity() {
    private var note: BookNote? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_note)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.笔记), this)
        // The note is parsed and shown only when the intent has extras; otherwise the content view
        // keeps its layout default.
        intent.extras?.let {
            note = GsonUtil.fromJson(it.getString("obj", ""), BookNote::class.java) as BookNote
            note?.let {
                findViewById<TextView>(R.id.tvContent).apply {
                    text = it.content
                }
            }
        }
    }
}
