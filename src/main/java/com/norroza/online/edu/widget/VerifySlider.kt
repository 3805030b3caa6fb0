/*
 * Shows a slider puzzle captcha: it loads a background image and a jigsaw piece from the server,
 * lets the user drag the piece sideways with a HorizontalSlider, and sends the final offset to the
 * server for checking. getImgCode stores the response and calls init, which sets the drag bound
 * and scale ratio, draws both images and attaches the listeners. During a drag, onMove moves the
 * piece, and stopMove passes its offset to checkImgCode. The server's answer leads to setSuccess
 * or setFail, which update the slider and call the SliderEndCallback after one second; a failure
 * then calls reset, which loads a new challenge.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImageCodeApi
import com.norroza.online.edu.api.bean.response.image_code.ImageCode
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.ToastUtils

/**
 * 图形滑动验证码
 */
class VerifySlider : LinearLayout {

    private var isSlidable: Boolean = false
    private var paint: Paint? = null
    private var viewHeight = 0
    internal var viewWith = 0
    private var canvas: Canvas? = null
    private var slidPath: Path? = null
    private var location = FloatArray(0)
    /**
     * Right edge of the picture area in pixels, taken from the width of rlPic in init; the piece's
     * x is clamped to minX..maxX - viewWith.
     */
    internal var maxX = 0f
    internal var minX = 0f
    private var minY = 0f
    private var successTxt = "验证成功"
    private var failTxt = "验证失败"
    private var successColor: Int = Color.parseColor("#09AD85")  //描边的颜色
    private var failColor: Int = Color.parseColor("#FF6B62")

    private var status: SliderStatus = SliderStatus.NORMAL


    private var sliderEnd: SliderEndCallback? = null

    private val tag: String = this::class.java.name
    /**
     * Image pixels per on-screen pixel of ivBg, used to turn the dragged offset into image
     * coordinates; for example, a 310 px wide bitmap shown in a 620 px view gives 0.5, so a 200 px
     * drag is sent as 100.
     */
    internal var ratio = 1f
    private var downX = 0f
    private var objImg: ImageCode? = null

    interface SliderEndCallback {
        fun onSuccess(response: String?)
        fun onFaile(err: String?)
    }

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initLayout()
        initView(attrs)
    }

    /**
     * 初始化布局
     */
    private fun initLayout() {
        LayoutInflater.from(context).inflate(R.layout.verify_slider_layout, this, true)
    }

    /**
     * 滑动监听
     */
    private fun setListener() {
        findViewById<HorizontalSlider>(R.id.customSlider).setOnMoveListener(object :
            HorizontalSlider.SliderMoveListener {
            override fun onMove(moveX: Float) {
                // Clamps the piece to its bounds, so a negative moveX puts it at minX and a value
                // past maxX - viewWith holds it at that edge.
                Handler().post {
                    if (moveX <= minX) {
                        findViewById<ImageView>(R.id.ivModel).x = minX
                    } else if (moveX >= (maxX - viewWith)) {
                        findViewById<ImageView>(R.id.ivModel).x = maxX - viewWith
                    } else {
                        findViewById<ImageView>(R.id.ivModel).x = moveX
                    }
                }
            }

            override fun stopMove() {
                // Sends the distance from the left bound, scaled into image pixels; y is always 0
                // because the piece only moves horizontally.
                checkImgCode((findViewById<ImageView>(R.id.ivModel).x - minX) * ratio, 0f)
            }

        })

        // Asks the server for a new image pair, which init then draws over the current ones.
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            getImgCode()
        }

    }

    /**
     * 初始化
     */
    @SuppressLint("Recycle")
    private fun initView(attrs: AttributeSet) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SliderVerify)

        typeArray.getColor(0, Color.parseColor("#09AD85"))

        typeArray.getDrawable(3)
        typeArray.getResourceId(2, R.string.success)
        typeArray.getResourceId(1, R.string.fail)

        // The first challenge is requested here, so only the constructors that take attrs load an
        // image; the one-argument constructor only inflates the layout.
        getImgCode()

    }


    /**
     * setSuccess, setFail and reset also change the slider's enabled state, so a later call to any
     * of them overrides this value.
     */
    fun setIsSlidable(isSlidable: Boolean){
        this.isSlidable = isSlidable
        findViewById<HorizontalSlider>(R.id.customSlider).isEnabled = isSlidable
    }

    /**
     * 验证成功
     */
    fun setSuccess(data: String?) {
        status = SliderStatus.SUCCESS
        findViewById<HorizontalSlider>(R.id.customSlider).isEnabled = false
        // The callback runs one second after the slider is switched to its success state.
        Handler().postDelayed({
            sliderEnd?.onSuccess(data)
        }, 1000)
        findViewById<HorizontalSlider>(R.id.customSlider).setStatus(HorizontalSlider.STATUS.SUCCESS)
    }

    /**
     * 验证失败
     */
    fun setFail(e: String?) {
        status = SliderStatus.FAIL
        findViewById<HorizontalSlider>(R.id.customSlider).isEnabled = false
        findViewById<HorizontalSlider>(R.id.customSlider).setStatus(HorizontalSlider.STATUS.FAIL)

        // After one second the caller gets the error first; then reset restores the piece and
        // requests a new challenge.
        Handler().postDelayed({
            sliderEnd?.onFaile(e)
            reset()
        }, 1000)
    }

    /**
     * 重置
     */
    fun reset() {
        status = SliderStatus.NORMAL
        // Moves the piece back to the left bound before the new image arrives.
        findViewById<ImageView>(R.id.ivModel).x = minX
        findViewById<HorizontalSlider>(R.id.customSlider).isEnabled = true
        findViewById<HorizontalSlider>(R.id.customSlider).setStatus(HorizontalSlider.STATUS.NORMAL)
        getImgCode()
    }

    /**
     * 初始化控件
     */
    private fun init() {
        val layout = findViewById<RelativeLayout>(R.id.rlPic)
        maxX = layout.width.toFloat()
        val objImg = this.objImg
        if (objImg != null) {
            val bitmapUtils = BitmapUtils()
            // The !! operators throw if either Base64 field is missing or the background fails to
            // decode.
            val originalImgBitmap = bitmapUtils.decodeBase64(objImg.originalImageBase64!!)
            val bitmapUtils2 = BitmapUtils()
            val jigsawImgBitmap = bitmapUtils2.decodeBase64(objImg.jigsawImageBase64!!)
            ratio = originalImgBitmap!!.width.toFloat() / findViewById<ImageView>(R.id.ivBg).width
            findViewById<ImageView>(R.id.ivBg).setImageBitmap(originalImgBitmap)
            findViewById<ImageView>(R.id.ivModel).setImageBitmap(jigsawImgBitmap)

            // Runs after each successful load, so the refresh click listener is set again each
            // time and replaces the previous one.
            setListener()
        }
    }


    fun setOnSliderEnd(onSliderEnd: SliderEndCallback) {
        sliderEnd = onSliderEnd
    }

    enum class SliderStatus {
        NORMAL, SUCCESS, FAIL
    }


    private fun getImgCode() {
        OkHttpUtil.getInstance()
            .requestPost(ImageCodeApi().GET_IMG_CODE, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is parsed into ImageCode and kept for the token that
                    // checkImgCode sends; init then shows it.
                    objImg = GsonUtil.fromJson(resp?.data, ImageCode().javaClass) as ImageCode
                    init()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            })

    }


    internal fun checkImgCode(x: Float, y: Float) {
        // The body has the form {"pointJson":{"x":..,"y":..},"token":..}; the token of the last
        // loaded challenge links this answer to that image.
        val map = JSONObject()
        val pointMap = JSONObject()
        pointMap.put("x", x)
        pointMap.put("y", y)
        map.put("pointJson", pointMap)
        map.put("token", objImg?.token)
        OkHttpUtil.getInstance()
            .requestPostJson(ImageCodeApi().CHECK_IMG_CODE, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Both outcomes go through setSuccess or setFail after a 100 ms delay, and
                    // those methods add their own one-second delay before the callback.
                    Handler().postDelayed({
                        setSuccess(resp?.data)
                    }, 100)


                }

                override fun OnFailed(e: String?, code: Int) {
                    Handler().postDelayed({
                        setFail(e)
                    }, 100)

                }
            }, "", map.toString())

    }
}
