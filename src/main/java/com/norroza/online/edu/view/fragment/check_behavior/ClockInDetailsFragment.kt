/*
 * Shows one clock-in record: start and end times, locations and photos. In onCreate, a
 * CheckBehaviorSign is parsed from the "obj" argument, and its checkBatchId is used in
 * onViewCreated to request full details. The response replaces signObj and is drawn by showSign.
 * Photo URLs are URL-decoded and then loaded with the private or the public glide helper, based on
 * isPrivateSeverPath.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorSign
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment

import java.net.URLDecoder

import kotlinx.android.synthetic.main.fragment_clock_in_record.*

import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.glide
import unnamed.glidePrivate
import unnamed.isPrivateSeverPath

/**
 * 打卡详情
 */

class ClockInDetailsFragment : UIFragment() {

    /**
     * Holds the argument copy at first, then the server copy. It stays null without arguments, in
     * which case the request sends a null checkBatchId.
     */
    private var signObj: CheckBehaviorSign? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { signObj = GsonUtil.fromJson(it.getString("obj", ""), CheckBehaviorSign::class.java) as CheckBehaviorSign }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clock_in_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getDetails()
    }

    @SuppressLint("SetTextI18n")
    private fun showSign() {
        signObj?.let {
            tvInfo?.text = "打卡时间：" + DateUtils.formatMinute(it.signStartTime) + "\n打卡位置：" + it.location
            // A timed-out record shows fixed text for the end half instead of signEndTime and
            // endLocation.
            if (it.isTimeOut == 1) {
                tvInfo2?.text = "打卡时间：超时未打卡\n打卡位置：—"
            } else {
                tvInfo2?.text = "打卡时间：" + DateUtils.formatMinute(it.signEndTime) + "\n打卡位置：" + it.endLocation
            }
            if (!it.signPhotoUrl.isNullOrEmpty()) {
                // Decoding turns percent escapes back into characters, e.g. "a%2Fb.jpg" becomes
                // "a/b.jpg", so the private-path check and the loader see the plain URL.
                val url = URLDecoder.decode(it.signPhotoUrl, "utf-8")
                // Each call appends to the label text, so the suffix is added once per showSign
                // call.
                tvPic1?.append("：")
                if (url.isPrivateSeverPath()) ivStart.glidePrivate(url) else ivStart.glide(url)
            } else tvPic1?.append(" —")

            if (!it.endPhotoUrl.isNullOrEmpty()) {
                val url = URLDecoder.decode(it.endPhotoUrl, "utf-8")
                if (url.isPrivateSeverPath()) ivEnd.glidePrivate(url) else ivEnd.glide(url)
                tvPic2?.append("：")
            } else tvPic2?.append(" —")
        }
    }

    private fun getDetails() {
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_SIGN_DETAILS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The server response replaces the argument copy, so showSign draws the fetched
                // fields.
                signObj = GsonUtil.fromJson(resp?.data, CheckBehaviorSign::class.java) as CheckBehaviorSign
                showSign()
                dismissLoading()
            }

            override fun OnFailed(errCode: String?, code: Int) {
                ToastUtils.showFormattedToast(errCode)
                dismissLoading()
            }
        }, getToken(), Param("checkBatchId", signObj?.checkBatchId))
    }
}
