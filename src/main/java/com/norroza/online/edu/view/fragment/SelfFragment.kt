/*
 * Builds the personal-centre screen: onCreateView inflates the layout and init wires every menu
 * entry to the screen it opens, then shows or hides entries according to the logged-in user's
 * type. The header (nickname, round avatar and a blurred avatar background) is filled from the
 * user data and refreshed again in onStart, on becoming visible, and when the info screen returns
 * an update flag. The homework entry first asks the server through checkWechat, then either opens
 * the homework screen through the main-looper handler or shows a QR-code popup. The help entry
 * shows a call confirmation once the phone-call permission is granted.
 */
package com.norroza.online.edu.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ChoiceDateActivity
import com.norroza.online.edu.view.activity.ClassListActivity
import com.norroza.online.edu.view.activity.InfoActivity
import com.norroza.online.edu.view.activity.LoginActivity
import com.norroza.online.edu.view.activity.ModifyPwdActivity
import com.norroza.online.edu.view.activity.MyCollectActivity
import com.norroza.online.edu.view.activity.MyNoteActivity
import com.norroza.online.edu.view.activity.QAActivity
import com.norroza.online.edu.view.activity.SettingActivity
import com.norroza.online.edu.view.activity.StudyRecordActivity
import com.norroza.online.edu.view.activity.home_work.MyHomeWorkActivity
import com.norroza.online.edu.view.activity.lesson_work.ChoiceWorkStatusActivity
import com.norroza.online.edu.widget.MessageDialog

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ImageLoader2
import unnamed.LoadingDialog

class SelfFragment : UIFragment(), View.OnClickListener {
    private var mainView: View? = null
    private val TAG = this.javaClass.name
    private var pop: PopupWindow? = null
    /**
     * Handles message 0 by opening the homework screen. Bound to the main looper, so the launch
     * runs on the main thread whatever thread the network callback arrives on.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) startActivitys(MyHomeWorkActivity().javaClass)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_self, container, false)
        init()
        return mainView
    }

    /**
     * Must run after mainView is inflated. Every findViewById here is on that view, so it is a
     * no-op if inflation has not happened.
     */
    private fun init() {
        mainView?.apply {
            findViewById<Button>(R.id.btnLogin).setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: android.view.View?) {
                    startActivitys(LoginActivity().javaClass)
                }
            })
            // These entries share the fragment's onClick, which dispatches on the view id. The
            // entries below instead get their own anonymous listeners.
            findViewById<TextView>(R.id.tv_modify).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_record).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_note).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_collect).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_callback).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_help).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_work).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tvWork).setOnClickListener(this@SelfFragment)
            findViewById<TextView>(R.id.tv_setting).setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: android.view.View?) {
                    startActivitys(SettingActivity().javaClass)
                }
            })
            findViewById<TextView>(R.id.tvSignRecord).setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: android.view.View?) {
                    startActivitys(ChoiceDateActivity().javaClass)
                }
            })
            // Request code 1 is the one onActivityResult checks to refresh the avatar after the
            // info screen closes.
            findViewById<RelativeLayout>(R.id.rlInfo).setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: android.view.View?) {
                    startActivityForResult(InfoActivity().javaClass, Bundle(), 1)
                }

            })
            //班级列表
            findViewById<TextView>(R.id.tvClass).setOnClickListener(object :android.view.View.OnClickListener{
                override fun onClick(view: android.view.View?) {
                    startActivitys(ClassListActivity().javaClass)
                }
            })
            // Runs only when the application holds user info. Otherwise the login button and user
            // block keep their layout visibility.
            MyApplication.getInstance()?.userInfo?.apply {
                findViewById<Button>(R.id.btnLogin).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llUser).visibility = View.VISIBLE
                setHeader(this)
                // Type 1 shows the class list and the work-status entry and uses the blue card
                // with the teacher image. Type 2 shows sign records. Type 3 hides the password
                // entry. Any other type changes nothing.
                when(this.type){
                    1-> {
                        findViewById<TextView>(R.id.tvClass).visibility = View.VISIBLE //班级列表
                        findViewById<TextView>(R.id.tv_work).visibility = View.GONE
                        findViewById<TextView>(R.id.tvWork).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlInfo).backgroundTintList = this@SelfFragment.resources.getColorStateList(R.color.blueBg)
                        findViewById<ImageView>(R.id.ivInfo).apply {
                            setImageResource(R.mipmap.teacher_bg)
                        }
                    }
                    2-> {
                        findViewById<TextView>(R.id.tvClass).visibility = View.GONE
                        findViewById<TextView>(R.id.tvSignRecord).visibility = View.VISIBLE //签到记录
                        findViewById<TextView>(R.id.tvWork).visibility = View.GONE
                    }
                    3->{
                        findViewById<TextView>(R.id.tvClass).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_modify).visibility = View.GONE
                        findViewById<TextView>(R.id.tvWork).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * A null user leaves the name and avatar as they are.
     */
    private fun setHeader(user: UserInfo?) {
        user?.let {
            mainView?.findViewById<TextView>(R.id.tv_name)?.text = it.nickname
            setHead(it.avatar)
        }
    }

    /**
     * A null or empty url falls back to the bundled default image. A non-empty one is loaded into
     * the circle view through ImageLoader2.
     */
    private fun setHead(url:String?){
        if (!url.isNullOrEmpty()) ImageLoader2.loadImageSizedToView(mContext,
            mainView?.findViewById<CircleImageView>(R.id.civ_header),url)
        else mainView?.findViewById<CircleImageView>(R.id.civ_header)?.setImageResource(R.drawable.delogo)
        // The background is taken from user's avatar, not from the url argument. For example,
        // setHead(null) still blurs user's avatar behind the card if it has one.
        setBg(user?.avatar)
    }

    /**
     * A null or empty url leaves the card's current background untouched.
     */
    private fun setBg(url:String?) {
        url?.let {
            if (it.isNotEmpty()) {
                ImageLoader2.loadBlurredBackground(mContext,
                        mainView?.findViewById<RelativeLayout>(R.id.rlInfo),it)
            }
        }
    }

    override fun onClick(v: android.view.View?) {
        // The switch relies on the ids wired in init. Ids not listed here are ignored.
        when (v!!.id) {
            R.id.tv_modify -> startActivitys(ModifyPwdActivity().javaClass)
            R.id.tv_record -> startActivitys(StudyRecordActivity().javaClass)
            R.id.tv_note -> startActivitys(MyNoteActivity().javaClass)
            R.id.tv_collect -> startActivitys(MyCollectActivity().javaClass)
            R.id.tv_callback -> startActivitys(QAActivity().javaClass)
            // Without CALL_PHONE this tap only requests the permission. No dialog is shown, so the
            // user has to tap again after granting it.
            R.id.tv_help -> if (hasPermission(Manifest.permission.CALL_PHONE)) {
                showConfirm()
            } else requestPermission(Manifest.permission.CALL_PHONE)
            R.id.tv_setting -> startActivitys(SettingActivity().javaClass)
            R.id.tv_work -> checkWechat()
            R.id.tvWork ->  startActivitys(ChoiceWorkStatusActivity().javaClass)
        }
    }

    /**
     * The number comes from the text of tvPhone at the time of the tap. It is shown in the message
     * and read again when dialing.
     */
    private fun showConfirm()  {
        val dialog = MessageDialog.createWithCancel("提示信息", "是否拨打${mainView!!.findViewById<TextView>(R.id.tvPhone).text},获取帮助?", true)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener{
            override fun onClick(v: android.view.View, btn: Int) {
                // Button 1 places the call directly with ACTION_CALL. Every button, including
                // cancel, dismisses the dialog.
                if (btn == 1){
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + mainView!!.findViewById<TextView>(R.id.tvPhone).text)
                    startActivity(intent)
                }
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1 that carry an "update" extra set to true refresh the
        // avatar. The nickname is not reloaded here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val bundle = data.extras
            bundle?.let {
                val update = it.getBoolean("update", false)
                if (update) setHead(user?.avatar)
            }
        }
    }

    /**
     * The loading dialog is cancelable, and both callbacks dismiss it, so a late response on an
     * already dismissed dialog is harmless to the flow.
     */
    private fun checkWechat() {
        val loadingDialog = LoadingDialog.create("正在验证权限...", mContext)
        loadingDialog.setCancelable(true)
        loadingDialog.show()
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_WECHAT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                loadingDialog.dismiss()
                // toBoolean is true only for the text "true" in any letter case. Any other data,
                // such as "false" or "1", leads to the QR code.
                if (resp?.data!!.toBoolean()) {
                    // Removing any pending message first means rapid repeated checks queue only
                    // one homework launch.
                    handler.removeMessages(0)
                    handler.sendEmptyMessage(0)
                } else showQrCode(user!!.phone)
            }

            override fun OnFailed(e: String?, code: Int) {
                // Only error code 1000 shows the QR code. Any other failure just closes the
                // loading dialog.
                if (code == 1000) showQrCode(user!!.phone)
                loadingDialog.dismiss()
            }
        }, getToken())
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE only the permission is requested. No popup appears on that
     * call.
     */
    private fun showQrCode(phone: String) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The popup is built once and reused. Later calls show it with the phone passed the
            // first time, even if a different phone is given.
            if (pop == null) pop = PopWindowUtil.getQrCodePop(mContext, phone)
            if (pop != null) pop?.showAtLocation(mainView, Gravity.CENTER, 0, 0)
        } else requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This may be called before onCreateView, so the mainView check keeps setHeader from
        // running against a missing view.
        if (user !=null &&isVisibleToUser && mainView != null) setHeader(user)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the header each time the fragment starts again, such as after returning from
        // another screen, but only once the view exists.
        if (mainView != null) setHeader(user)
    }
}
