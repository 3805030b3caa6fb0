/*
 * On click, passes the stored phone string to DeviceUtils.openGuideAttention and holds no other
 * state.
 */
package com.norroza.online.edu.utils

import android.view.View

import unnamed.DeviceUtils

class QrCodeOpenClickListener(private val phone: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        DeviceUtils.openGuideAttention(phone)
    }

}
