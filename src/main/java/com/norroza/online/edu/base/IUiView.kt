/*
 * Extends LifecycleOwner with calls to show and dismiss a loading indicator.
 */
package com.norroza.online.edu.base

import androidx.lifecycle.LifecycleOwner

interface IUiView : LifecycleOwner {
    fun showLoading(isCancel: Boolean)

    fun dismissLoading()
}
