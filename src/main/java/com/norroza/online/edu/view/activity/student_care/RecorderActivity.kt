/*
 * Records a short video with the back-facing camera through Camera2 and MediaRecorder, shows a
 * live preview in a TextureView, and hands the file path back as the activity result. Setup runs
 * in a chain: once the texture's surface is available, the camera is picked and opened on a
 * background handler thread; onOpened builds a preview-only session, and onConfigured starts its
 * repeating request. Tapping start tears that session down, prepares the recorder, and opens a new
 * session that feeds both the preview and the recorder surfaces, while a main-thread handler
 * counts down on the start button. The camera, session, request builders and recorder are all
 * shared fields that these callbacks replace in turn, so each step relies on the one before it
 * having run.
 */
package com.norroza.online.edu.view.activity.student_care

import android.annotation.SuppressLint
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.view.UIActivity

import java.io.File
import java.io.IOException
import java.util.Arrays

import unnamed.ToastUtils

class RecorderActivity : UIActivity(), TextureView.SurfaceTextureListener {
    /**
     * Base name of the output file, read from the "fileName" extra; configMediaRecorder appends
     * ".mp4" to it.
     */
    private var fName = ""
    /**
     * Absolute path of the last configured output file, set in configMediaRecorder and returned by
     * the confirm button.
     */
    private var fPath = ""
    private var mCancel: TextView? = null
    private var mTextureView: TextureView? = null
    private var mMediaRecorder: MediaRecorder? = null //录像

    /**
     * Set when recording starts and cleared when the max-duration info arrives; the start button
     * is ignored while it is true.
     */
    private var isRecording = false
    /**
     * Seconds left in the on-screen countdown; the main handler decrements it, and cancel restores
     * it to 10.
     */
    private var maxRecordTime = 10//录制最大时长
    /**
     * Wall-clock start time in milliseconds, used only by stopRecorder's minimum-length check.
     */
    private var recordTime: Long = 0 //录制开始时间
    private var mCameraManager: CameraManager? = null //相机管理者
    private var mCurrentSelectCamera: String? = null //当前选择的照相机
    private var mCameraDevice: CameraDevice? = null //相机设备
    private var mCameraCaptureSession: CameraCaptureSession? = null //相机获取会话
    private var mPreviewCaptureRequest: CaptureRequest.Builder? = null //预览
    private var mRecorderCaptureRequest: CaptureRequest.Builder? = null //录制
    private var mCameraDeviceStateCallback: CameraDevice.StateCallback? = null //相机设备状态回调
    private var mSessionStateCallback: CameraCaptureSession.StateCallback? = null //获取会话回调
    private var mSessionCaptureCallback: CameraCaptureSession.CaptureCallback? = null //捕获回调
    /**
     * Handler on the background HandlerThread; camera-open, session and capture callbacks are all
     * delivered on this thread.
     */
    private var mChildHandler: Handler? = null //子线程的Handler


    /**
     * The texture listener is installed here, but the camera is opened only later, when the
     * surface becomes available. By then every callback field used with !! has already been set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorder)
        val bundle = intent.extras
        if (bundle != null) {
            fName = bundle.getString("fileName", "")
        }
        mTextureView = findViewById(R.id.tvCamera)
        initClickListener()
        initChildHandler()
        initTextureViewStateListener()
        initMediaRecorder()
        initCameraDeviceStateCallback()
        initSessionStateCallback()
        initSessionCaptureCallback()
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.tvStart).setOnClickListener {
            // Requiring a non-null session also blocks repeated taps: config() nulls the session,
            // and it is only set again when the new session reports onConfigured.
            if (!isRecording && mCameraCaptureSession != null) {
                config()
                startRecorder()
                // Message 1 starts the countdown loop in handler below.
                handler.sendEmptyMessage(1)
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            // Cancel restores the idle UI and countdown for another take.
            maxRecordTime = 10
            findViewById<TextView>(R.id.tvStart).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
            // A new recorder instance is created; it stays unconfigured until the next start tap
            // runs configMediaRecorder.
            initMediaRecorder()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val bundle = intent.extras
            // If the activity was launched without extras, bundle is null and the path is not
            // attached.
            bundle?.putString("filePath", fPath)
            setResultOk(bundle)
        }
    }

    private fun initTextureViewStateListener() {
        mTextureView!!.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Camera setup waits for this callback because both the preview and the recorder's
            // preview display need the view's SurfaceTexture.
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                initCameraManager()
                selectCamera()
                openCamera()
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

            }

            // Returning false tells TextureView not to release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                return false
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

            }
        }
    }

    private fun initChildHandler() {
        // This thread's looper is stopped with quitSafely in onDestroy.
        val handlerThread = HandlerThread("Camera2Demo")
        handlerThread.start()
        mChildHandler = Handler(handlerThread.looper)
    }

    private fun initMediaRecorder() {
        mMediaRecorder = MediaRecorder()
    }

    /**
     * MediaRecorder requires this order: sources first, then output format, then encoders and
     * parameters, then prepare. The recorder's input surface is only valid after prepare, which is
     * why config() calls this before reading mMediaRecorder.surface.
     */
    private fun configMediaRecorder() {
        val filePath = DirManager.videoPath
        val path = fName + ".mp4"
        val file = File(filePath, path)
        // Deleting an existing file with the same name means each take overwrites the last one.
        if (file.exists()) {
            file.delete()
        }
        //音频源
        mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        //视频源
        mMediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        //录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
        mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
        //音频的编码格式
        mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT)
        //视频的编码格式
        mMediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        //视频编码的比特率
        mMediaRecorder!!.setVideoEncodingBitRate(9600 * 1024)
        //视频的帧率
        mMediaRecorder!!.setVideoFrameRate(24)
        //视频的宽高
        val size = getMatchingSize2()
        // The same size is applied to the preview buffer in config(), so the preview and recorded
        // streams match; a null size here throws. The bitrate set above works out to 9600 × 1024 =
        // 9,830,400 bits per second.
        mMediaRecorder!!.setVideoSize(size!!.width, size.height)
        //设置录制最大时长
        mMediaRecorder!!.setMaxDuration(10000)
        //视频方向，顺时针旋转角度
        mMediaRecorder!!.setOrientationHint(90)
        // The SurfaceTexture is wrapped in a Surface so it can be passed to setPreviewDisplay.
        val surfaceTexture = mTextureView!!.surfaceTexture
        //把TextureView的画面作为视频的预览
        val surface = Surface(surfaceTexture)
        mMediaRecorder!!.setPreviewDisplay(surface)
        //设置视频保存路径
        mMediaRecorder!!.setOutputFile(file.absolutePath)
        // Any recorder error shows a toast and closes the activity without setting a result.
        mMediaRecorder?.setOnErrorListener(object : MediaRecorder.OnErrorListener {
            override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
                ToastUtils.showFormattedToast("录制失败")
                finish()
            }
        })
        mMediaRecorder?.setOnInfoListener(object : MediaRecorder.OnInfoListener {
            override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {

                // 800 is MediaRecorder's max-duration-reached info code, sent when the 10000 ms
                // limit set above is hit. It switches the UI to the confirm/cancel state.
                if (what == 800){
                    isRecording = false
                    findViewById<TextView>(R.id.tvStart).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                }
            }
        })
        // The path is stored before prepare, so it is set even when prepare fails.
        fPath = file.absolutePath
        // An IOException from prepare is only printed; the code that follows still reads the
        // recorder surface and calls start.
        try {
            //准备录制
            mMediaRecorder!!.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the capture session so that frames also go to the recorder. The preview-only
     * session is stopped and closed first, and the field is cleared so the start button stays
     * disabled until the new session is configured.
     */
    private fun config() {
        try {
            mCameraCaptureSession!!.stopRepeating()
            mCameraCaptureSession!!.close()
            mCameraCaptureSession = null
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        configMediaRecorder()
        val size = getMatchingSize2()
        val surfaceTexture = mTextureView!!.surfaceTexture
        // The preview buffer is sized to the same camera size given to setVideoSize.
        surfaceTexture?.setDefaultBufferSize(size!!.width, size.height)
        val previewSurface = Surface(surfaceTexture)
        val recorderSurface = mMediaRecorder!!.surface
        //创建预览和录制共用的请求
        try {
            // A single TEMPLATE_PREVIEW request targets both surfaces; onConfigured repeats
            // whichever builder was assigned last, so this one now drives the recording as well.
            mPreviewCaptureRequest = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            mPreviewCaptureRequest?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            mPreviewCaptureRequest?.addTarget(previewSurface) //将previewSurface作为预览的目标
            mPreviewCaptureRequest?.addTarget(recorderSurface) //将recorderSurface作为录制的目标
            //获取会话
            val surfaces = Arrays.asList(previewSurface, recorderSurface)
            // Reuses mSessionStateCallback, whose onConfigured stores the new session and starts
            // the repeating request.
            mCameraDevice!!.createCaptureSession(surfaces, mSessionStateCallback!!, mChildHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Called right after config(), before the new session has reported onConfigured. Exceptions
     * from start are only printed.
     */
    private fun startRecorder() {
        isRecording = true
        findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
        findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        recordTime = System.currentTimeMillis()
        try {
            mMediaRecorder!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the stop/reset sequence whether or not the take is long enough. Under 3000 ms it only
     * shows a toast and the start button again; reset returns the recorder to its initial state.
     */
    private fun stopRecorder() {
        if (System.currentTimeMillis() - recordTime < 3000){
            ToastUtils.showFormattedToast("录制时长太短")
            findViewById<TextView>(R.id.tvStart).visibility = View.VISIBLE
        }else{
            isRecording = false
            findViewById<TextView>(R.id.tvStart).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
        }
        try {
            mMediaRecorder!!.stop()
            mMediaRecorder!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initCameraManager() {
        mCameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
    }

    /**
     * Scans every camera id, and the last back-facing one wins. If there is none,
     * mCurrentSelectCamera stays null and the !! in openCamera throws.
     */
    private fun selectCamera() {
        // Only logs; the next line still dereferences the manager.
        if (mCameraManager == null){
            Log.e(mTAG, "selectCamera: CameraManager is null")
        }
        try {
            val idList = mCameraManager!!.cameraIdList
            if (idList.isEmpty()) {
                Log.e(mTAG, "selectCamera: cameraIdList length is 0")
            }
            for (id in idList) {
                val characteristics = mCameraManager!!.getCameraCharacteristics(id)
                val facing = characteristics[CameraCharacteristics.LENS_FACING]
                if (facing != null) {
                    if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        mCurrentSelectCamera = id
                    }
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun initCameraDeviceStateCallback() {
        mCameraDeviceStateCallback = object : CameraDevice.StateCallback() {
            // Builds a preview-only request and session. The recorder surface is added later, in
            // config().
            override fun onOpened(camera: CameraDevice) {
                try {
                    mCameraDevice = camera
                    val previewSize = getMatchingSize2()
                    val surfaceTexture = mTextureView!!.surfaceTexture
                    surfaceTexture?.setDefaultBufferSize(previewSize!!.width, previewSize.height)
                    val previewSurface = Surface(surfaceTexture)
                    //创建预览
                    mPreviewCaptureRequest = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    mPreviewCaptureRequest?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    //将previewSurface作为预览的目标
                    mPreviewCaptureRequest?.addTarget(previewSurface)
                    val surfaces = Arrays.asList(previewSurface)
                    //获取会话，该方法接受三个参数
                    mCameraDevice!!.createCaptureSession(surfaces, mSessionStateCallback!!, mChildHandler)
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }

            override fun onDisconnected(camera: CameraDevice) {

            }

            override fun onError(camera: CameraDevice, error: Int) {

            }
        }
    }

    private fun initSessionStateCallback() {
        mSessionStateCallback = object : CameraCaptureSession.StateCallback() {
            // Storing the session here is what enables the start button. Repeating the current
            // builder streams continuously until stopRepeating or close.
            override fun onConfigured(session: CameraCaptureSession) {
                mCameraCaptureSession = session
                try {
                    mCameraCaptureSession!!.setRepeatingRequest(mPreviewCaptureRequest!!.build(), mSessionCaptureCallback, mChildHandler)
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }

            }

            override fun onConfigureFailed(session: CameraCaptureSession) {

            }
        }
    }

    private fun initSessionCaptureCallback() {
        mSessionCaptureCallback = PreviewCaptureCallback()
    }

    /**
     * The lint permission warning is suppressed; this method itself does not check for camera
     * permission.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        try {
            // The camera opens asynchronously; the result arrives in mCameraDeviceStateCallback on
            // mChildHandler.
            mCameraManager!!.openCamera(mCurrentSelectCamera!!, mCameraDeviceStateCallback!!, mChildHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * Picks a JPEG output size for a portrait screen. Camera sizes are landscape, so size.height
     * is compared with the screen width, inside a window of ±5·epsilon pixels that widens from 5
     * to 200. Within the first window that has any match, it keeps the size whose width is closest
     * to the screen height. Example: on a 1080×2340 screen at epsilon 1, both 1920×1080 and
     * 2400×1080 fit; |2340−2400| = 60 beats 420, so 2400×1080 is chosen.
     */
    private fun getMatchingSize2(): Size? {
        var matchingSize: Size? = null
        try {
            val characteristics = mCurrentSelectCamera?.let { mCameraManager!!.getCameraCharacteristics(it) }
            val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val sizes = map?.getOutputSizes(ImageFormat.JPEG)
            val dm = resources.displayMetrics
            val width = dm.widthPixels
            val height = dm.heightPixels
            //优先选择摄像头大小为屏幕宽高的
            //若没有则选择与屏幕大小最接近
            var epsilon = 1
            while (epsilon <= 40) {
                for (size in sizes!!) {
                    if (size.height < width + 5 * epsilon && size.height > width - 5 * epsilon) {
                        if (matchingSize == null) {
                            matchingSize = size
                        } else if (kotlin.math.abs(height - size.width) < Math.abs(height - matchingSize.width)) {
                            matchingSize = size
                        }
                    }
                }
                if (matchingSize != null) {
                    break
                }
                epsilon++
            }
            // If nothing fits even at ±200 pixels, the first size in the list is used.
            if (matchingSize == null) {
                matchingSize = sizes?.getOrNull(0)
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        return matchingSize
    }

    /**
     * Closes the session before its device and releases the recorder. quitSafely lets messages
     * already due on the camera thread finish first.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCameraCaptureSession?.close()
        mCameraCaptureSession = null
        mCameraDevice?.close()
        mCameraDevice = null
        mMediaRecorder?.release()
        mChildHandler?.looper?.quitSafely()
    }

    /**
     * These activity-level listener methods are empty; the object assigned in
     * initTextureViewStateListener is the listener the view actually uses.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Runs on the main looper so it can update views. The pre-decrement means that starting from
     * 10, the button shows 9 straight away, then 8 down to 1 once a second, and is cleared on the
     * tenth message, about 9 seconds in.
     */
    private val handler:Handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            findViewById<TextView>(R.id.tvStart).text = (--maxRecordTime).toString()
            if (maxRecordTime > 0) {
                sendEmptyMessageDelayed(1, 1000)
            } else {
                findViewById<TextView>(R.id.tvStart).text = ""
            }
        }
    }

    companion object {
        /**
         * Log tag used by selectCamera.
         */
        const val mTAG = "RecorderActivity"

    }
}
