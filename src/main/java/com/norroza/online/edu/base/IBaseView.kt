/*
 * Declares the view callbacks a presenter drives: toasts, progress, request results and presenter
 * binding.
 */
package com.norroza.online.edu.base

import unnamed.Subscribable

interface IBaseView<in T : Subscribable> {
    fun showToast(msg: String)

    fun showProgress(isShow: Boolean)

    fun onSuccess(code: Int, resp: String)

    fun onError(code: Int, err: String)

    fun setPresenter(presenter: T)
}
