/*
 * Declares the main frame screen as a subscribable UIActivity; its init, subscribe and unsubscribe
 * bodies are empty.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.view.UIActivity
import unnamed.Subscribable

/**
 * 主页框架
 */
class MainActivity : UIActivity(), Subscribable {
    init {
        init()
    }

    private fun init() {

    }

    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

}
