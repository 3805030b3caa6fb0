/*
 * Declares launch and result calls; the bundle is optional for plain launches but required for
 * result launches.
 */
package com.norroza.online.edu.base

import android.os.Bundle

interface IPublishActivityCallBack {
    fun startActivity(cls: Class<*>, bundle: Bundle? = null)

    fun startActivityForResult(cls: Class<*>, bundle: Bundle, requestCode: Int)

    fun setResultOk(bundle: Bundle?)
}
