/*
 * Handles the result WeChat sends back after a login or authorization request, then runs a chain
 * of network calls. A successful response code is exchanged for union and open ids. If a token and
 * cached user info already exist, the account is bound to WeChat and the WeChat nickname is pushed
 * to the server. Otherwise a WeChat login is tried: a returned token leads to loading user info
 * and opening home, and no token leads to fetching the WeChat profile for the bind screen. Every
 * step shares the token and userAllInfo kept on MyApplication, and a single loading indicator
 * stays up until a final callback dismisses it.
 */
package com.norroza.online.edu.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.google.gson.Gson
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UnionObj
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.CompleteDataActivity
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.WechatBindActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.DeviceUtils

class WXEntryActivity : UIActivity(), IWXAPIEventHandler{

    /**
     * The WeChat SDK returns its result inside the launching intent; handleIntent reads it and
     * calls onReq or onResp on this handler.
     */
    override fun onStart() {
        super.onStart()
        MyApplication.getInstance()?.wxApi?.handleIntent(intent,this)

    }

    /**
     * Only ERR_OK continues the flow; cancel, denial and any other code close the screen through
     * onBackPressed. The cast to SendAuth.Resp throws if a success response of another kind
     * arrives. The logging after the when runs for every outcome.
     */
    override fun onResp(baseResp: BaseResp?) {

        when (baseResp?.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL->{
                ToastUtils.showFormattedToast("用户取消")
                onBackPressed()
            }
            BaseResp.ErrCode.ERR_OK->{
                val code = (baseResp as SendAuth.Resp).code

                ToastUtils.showFormattedToast("用户授权")
                getUnionId(code)
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED->{
                ToastUtils.showFormattedToast("用户拒绝")
                onBackPressed()
            }
            else->{
                onBackPressed()
            }
        }


        baseResp?.errStr?.let { Log.e("wechat", it) }
        baseResp?.let { Log.e("wechat", it.toString()) }

    }

    override fun onReq(baseReq: BaseReq?) {

        baseReq?.let { Log.e("wechat", it.toString()) }

    }

    /**
     * setIntent is needed so that getIntent returns the new intent when this activity is reused,
     * and the new result is handled the same way as in onStart.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        setIntent(intent)
        MyApplication.getInstance()?.wxApi?.handleIntent(intent,this)
    }
    /**
     * unionid获取
     */
    private fun getUnionId(code:String){
        // The loader shown here is dismissed only in a final success or failure callback further
        // down the chain.
        showLoading("union")
        val list=ArrayList<Param>()
        list.add(Param("appid",AppConfig.wechatAppId))
        list.add(Param("secret",AppConfig.hashValue))
        list.add(Param("code",code))
        list.add(Param("grant_type", "authorization_code"))
        // A non-empty token together with cached userAllInfo means a user is already logged in, so
        // the new ids are bound to that account. Otherwise the one-argument getToken overload
        // below attempts a WeChat login. The empty string is the token argument, since this
        // request needs none.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_UNIONID,"wx",object: NetCallBack{
            override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {
                val obj = GsonUtil.fromJson(resp?.data, UnionObj().javaClass) as UnionObj
                if(getToken()?.isNotEmpty() == true && MyApplication.getInstance()?.userAllInfo!=null){
                    doBind(obj)
                    return
                }
                getToken(obj)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                finishAtTime()
            }

        },"",list)
    }
    /**
     * all is captured before the request and marked with wxBindSign = 1 only after the server
     * accepts the bind. The phone number comes from userInfo, not from userAllInfo.
     */
    private fun doBind(union:UnionObj){
        val all = MyApplication.getInstance()?.userAllInfo

        OkHttpUtil.getInstance().requestPost(Api().POST_BIND_WX_USER,"wx",
            object :NetCallBack{
                override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {
                    if(all!=null){
                        all.userBaseDetailInfoDTO?.wxBindSign=1
                    }
                    MyApplication.getInstance()?.userAllInfo=all
                    getWXUser(union)
                    ToastUtils.showFormattedToast("绑定成功")
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    finishAtTime()
                }
            },getToken(),
            Param("phone",MyApplication.getInstance()?.userInfo?.phone),
            Param("unionId",union.unionid),
            Param("openId",union.openid))
    }
    /**
     * 更新用户微信昵称
     */
    private fun updateNicName(js:String?){
        // JSONObject throws if js is not JSON object text; optString below yields an empty string
        // when "nickname" is absent.
        val jsonObject = JSONObject(js)

        val all = MyApplication.getInstance()?.userAllInfo

        OkHttpUtil.getInstance().requestAsyncGet(Api().UPDATE_NICNAME,"wx",
            object :NetCallBack{
                // The bind flag is set again here before the screen closes after the delay.
                override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {
                    dismissLoading()
                    if(all!=null){
                        all.userBaseDetailInfoDTO?.wxBindSign=1
                    }
                    MyApplication.getInstance()?.userAllInfo=all
                    finishAtTime()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    finishAtTime()
                }
            },getToken(),
            Param("phone",all?.userBaseDetailInfoDTO?.phone),
            Param("nickName",jsonObject.optString("nickname"))
                )
    }
    /**
     * Reached both after binding and after a login that returns no token. The same logged-in check
     * decides between updating the nickname and passing the raw profile JSON on to the bind
     * screen.
     */
    private fun getWXUser(union: UnionObj){
        val list=ArrayList<Param>()
        list.add(Param("access_token",union.access_token))
        list.add(Param("openid",union.openid))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WX_USER,"wx",object: NetCallBack{
            override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {
                dismissLoading()
                if(getToken()?.isNotEmpty() == true && MyApplication.getInstance()?.userAllInfo!=null){
                    updateNicName(resp?.data)
                    return
                }
                toBind(resp?.data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                finishAtTime()
            }

        },"",list)
    }
    /**
     * Device info is serialized with Gson and then parsed back into a JSONObject, so it is nested
     * as an object rather than as a quoted string in the request body.
     */
    private fun getToken(union: UnionObj){
        val json=JSONObject()
        json.put("unionId",union.unionid)
        json.put("openId",union.openid)
        json.put("equipment",JSONObject(Gson().toJson(DeviceUtils.buildDeviceInfo(this))))

        OkHttpUtil.getInstance().requestPostJson(Api().LOGIN_WX_V2,"wx",
          object : NetCallBack{
            override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {

                val data = resp?.data
                // A missing token, either null or the literal text "null", means no account is
                // linked to these ids, so the profile is fetched for binding. Otherwise the stored
                // token is the one getUserInfo and later requests send.
                if (data == null||data=="null"){

                    getWXUser(union)
                }else{
                    MyApplication.getInstance()?.token = data
                    getUserInfo()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)

               dismissLoading()
                // Unlike the other failure paths, this one finishes immediately instead of waiting
                // 500 ms.
                finish()
            }

        }, "", json.toString())
    }
    private fun getUserInfo(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO,"wx",
             object : NetCallBack{
            override fun OnSuccess(resp: com.norroza.online.edu.http.BaseResp?) {
                // The non-null cast throws if GsonUtil returns null, before the loader is
                // dismissed.
                MyApplication.getInstance()?.userAllInfo=GsonUtil.fromJson(resp?.data,UserAllInfo().javaClass) as UserAllInfo
                dismissLoading()
                toHome()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                finish()
            }

        },getToken())
    }

    private fun check(userAllInfo: UserAllInfo) {
        MyApplication.getInstance()?.userAllInfo= userAllInfo

        if (!userAllInfo.userCollegeInfoDTO.isEmpty()){
            startActivitys(HomeActivity::class.java)
            MyApplication.getInstance()?.removeNow()
            finish()
        }else{
            val userRoleInfo = user_2

            if (userRoleInfo?.type == 3){
                val userInfo: UserInfo = userAllInfo.userBaseDetailInfoDTO
                val education = userInfo.education
                if (education==null||education.isEmpty()){
                    startActivity(CompleteDataActivity::class.java,Bundle().apply{putInt("role",user_2!!.type)})
                    finish()
                }else{
                    MyApplication.getInstance()?.removeNow()
                    startActivitys(HomeActivity::class.java)
                    finish()
                }
            }else{
                startActivity(CompleteDataActivity::class.java,Bundle().apply{putInt("role",user_2!!.type)})
                finish()
            }
        }
    }
    /**
     * Calls removeNow before opening HomeActivity, then closes this screen.
     */
    private fun toHome(){
        MyApplication.getInstance()?.removeNow()
        startActivitys(HomeActivity::class.java)
        finish()
    }
    /**
     * WechatBindActivity receives the WeChat profile JSON under the key "wx".
     */
    private fun toBind(str: String?){
        startActivity(WechatBindActivity::class.java, Bundle().apply { putString("wx",str) })
        finish()
    }

    /**
     * Handler() binds to the calling thread's looper, so finish runs 500 ms later on the main
     * thread. It is used after failures and after the nickname update.
     */
    private fun finishAtTime(){
        Handler().postDelayed({
            finish()
        },500)
    }
}
