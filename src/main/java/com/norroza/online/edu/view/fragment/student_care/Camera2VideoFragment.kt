package com.norroza.online.edu.view.fragment.student_care

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.view.UIFragment

import java.io.File
import java.io.IOException

import unnamed.ToastUtils

/**
 * Camera2 video recorder hosted by VideoRecordingActivity: back camera preview in a TextureView,
 * start/stop recording into DirManager.videoPath/<fileName>.mp4 ("fileName" from the arguments),
 * then confirm (returns the arguments plus "filePath" as the activity result) or record again.
 */
class Camera2VideoFragment : UIFragment(){

    private val mTAG = javaClass.name

    /**
     * These orientations are in degrees. The two SparseIntArray tables are filled in init.
     */
    private val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
    private val SENSOR_ORIENTATION_INVERSE_DEGREES = 270
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()
    private val TAG = "Camera2VideoFragment"
    private val REQUEST_VIDEO_PERMISSIONS = 1
    private val FRAGMENT_DIALOG = "dialog"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screen_capture, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    init {
        // Recording orientation per display rotation, for sensors mounted at 90 and 270 degrees.
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)
    }

    private var textureView: TextureView? = null
    private var tvStart: TextView? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var previewBuilder: CaptureRequest.Builder? = null
    private var mediaRecorder: MediaRecorder? = null
    private var videoSize: Size? = null
    private var sensorOrientation = 0
    private var isRecording = false
    private var filePath = ""
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            startPreview()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraDevice = null
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textureView = view.findViewById(R.id.tvCamera)
        tvStart = view.findViewById(R.id.tvStart)
        tvCancel = view.findViewById(R.id.tvCancel)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvStart?.setOnClickListener { if (isRecording) stopRecording() else startRecording() }
        tvCancel?.setOnClickListener {
            // Drops the take and goes back to the preview for a new one.
            File(filePath).delete()
            showRecordButtons(true)
        }
        tvConfirm?.setOnClickListener {
            val bundle = arguments ?: Bundle()
            bundle.putString("filePath", filePath)
            activity?.setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
            activity?.finish()
        }
        showRecordButtons(true)
    }

    override fun onResume() {
        super.onResume()
        backgroundThread = HandlerThread("Camera2Video").also { it.start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
        if (textureView?.isAvailable == true) openCamera() else textureView?.surfaceTextureListener = surfaceTextureListener
    }

    override fun onPause() {
        closeCamera()
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
        super.onPause()
    }

    private fun showRecordButtons(record: Boolean) {
        tvStart?.visibility = if (record) View.VISIBLE else View.INVISIBLE
        tvStart?.setText(R.string.开始录制)
        tvCancel?.visibility = if (record) View.GONE else View.VISIBLE
        tvConfirm?.visibility = if (record) View.GONE else View.VISIBLE
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val act = activity ?: return
        if (!hasPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            requestPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            return
        }
        val manager = act.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            var cameraId: String? = null
            for (id in manager.cameraIdList) {
                if (manager.getCameraCharacteristics(id)[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id
                    break
                }
            }
            if (cameraId == null) cameraId = manager.cameraIdList.firstOrNull()
            if (cameraId == null) {
                Log.e(mTAG, "openCamera: no camera")
                return
            }
            val characteristics = manager.getCameraCharacteristics(cameraId)
            sensorOrientation = characteristics[CameraCharacteristics.SENSOR_ORIENTATION] ?: SENSOR_ORIENTATION_DEFAULT_DEGREES
            val map = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
            videoSize = chooseVideoSize(map?.getOutputSizes(MediaRecorder::class.java))
            manager.openCamera(cameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * The largest size up to 1080 lines with a 4:3 or 16:9 shape, else the first one offered.
     */
    private fun chooseVideoSize(sizes: Array<Size>?): Size {
        if (sizes.isNullOrEmpty()) return Size(1280, 720)
        return sizes.filter { it.height <= 1080 && (it.width * 3 == it.height * 4 || it.width * 9 == it.height * 16) }
            .maxByOrNull { it.width * it.height } ?: sizes[0]
    }

    private fun closeCamera() {
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        if (isRecording) {
            try {
                mediaRecorder?.stop()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            isRecording = false
        }
        mediaRecorder?.release()
        mediaRecorder = null
    }

    private fun startPreview() {
        val camera = cameraDevice ?: return
        val texture = textureView?.surfaceTexture ?: return
        session?.close()
        videoSize?.let { texture.setDefaultBufferSize(it.width, it.height) }
        val previewSurface = Surface(texture)
        try {
            previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            previewBuilder?.addTarget(previewSurface)
            camera.createCaptureSession(listOf(previewSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    repeat()
                }

                override fun onConfigureFailed(s: CameraCaptureSession) {
                    ToastUtils.showResToast(R.string.录制失败)
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun repeat() {
        try {
            previewBuilder?.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
            previewBuilder?.let { session?.setRepeatingRequest(it.build(), null, backgroundHandler) }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun setUpMediaRecorder(): MediaRecorder {
        val name = arguments?.getString("fileName").takeUnless { it.isNullOrEmpty() } ?: System.currentTimeMillis().toString()
        val file = File(DirManager.videoPath, "$name.mp4")
        if (file.exists()) file.delete()
        filePath = file.absolutePath
        val rotation = activity?.windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0
        val size = videoSize ?: Size(1280, 720)
        return MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(filePath)
            setVideoEncodingBitRate(10000000)
            setVideoFrameRate(30)
            setVideoSize(size.width, size.height)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOrientationHint(
                if (sensorOrientation == SENSOR_ORIENTATION_INVERSE_DEGREES) INVERSE_ORIENTATIONS.get(rotation)
                else DEFAULT_ORIENTATIONS.get(rotation)
            )
            prepare()
        }
    }

    private fun startRecording() {
        val camera = cameraDevice ?: return
        val texture = textureView?.surfaceTexture ?: return
        try {
            session?.close()
            session = null
            val recorder = setUpMediaRecorder()
            mediaRecorder = recorder
            videoSize?.let { texture.setDefaultBufferSize(it.width, it.height) }
            val previewSurface = Surface(texture)
            val recorderSurface = recorder.surface
            previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                addTarget(previewSurface)
                addTarget(recorderSurface)
            }
            camera.createCaptureSession(listOf(previewSurface, recorderSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    repeat()
                    activity?.runOnUiThread {
                        recorder.start()
                        isRecording = true
                        tvStart?.setText(R.string.停止录制)
                    }
                }

                override fun onConfigureFailed(s: CameraCaptureSession) {
                    ToastUtils.showResToast(R.string.录制失败)
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.录制失败)
        }
    }

    private fun stopRecording() {
        isRecording = false
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            // Stopping right after starting leaves no valid file.
            e.printStackTrace()
        }
        mediaRecorder?.reset()
        showRecordButtons(false)
        startPreview()
    }

    companion object {
        fun newInstance(): Camera2VideoFragment {
            return Camera2VideoFragment()
        }
    }
}
