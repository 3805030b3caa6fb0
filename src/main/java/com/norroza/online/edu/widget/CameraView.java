/*
 * Shows a live preview from the android.hardware.Camera API inside this SurfaceView, driven by the
 * surface callbacks registered in the constructor. surfaceCreated opens the chosen camera and
 * attaches the surface. surfaceChanged picks picture and preview sizes and starts the preview, and
 * surfaceDestroyed stops and releases the camera. The camera field is shared by every method and
 * is null whenever no camera is open; takePhoto and startPreview check it before use.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norroza.online.edu.utils.GsonUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import unnamed.LogUtil;
import unnamed.ToastUtils;

public class CameraView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
    private boolean cameraReady;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private float aspectRatio = 4 / 3f;
    private boolean useBackCamera = true;
    private int screenWidth, screenHeight; //可能会因方向的问题 宽高切换

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取手机分辨率
        readScreenSize(context);
        surfaceHolder = getHolder();  //Returns the SurfaceHolder that provides access and control over this SurfaceView's underlying surface.
        // Registering this view as the callback ties opening and releasing the camera to the
        // lifetime of the surface.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void readScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The pixel size is read once, at construction. configureCamera and findSizeByRatio match
        // camera sizes against it.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 拍照
     */
    public void takePhoto(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        try {
            if (camera != null) {
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("拍照失败，请退出重试");
        }
    }

    /**
     * 预览
     */
    public void startPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("相机预览失败,请退出重试");
        }
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        //不需要处理
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //绑定预览视图
        bindPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            //根据相机的参数调整显示的屏幕
            configureCamera(screenWidth, screenHeight);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * 绑定预览视图
     *
     * @param holder
     */
    private void bindPreview(SurfaceHolder holder) {
        //判断摄像头设备是否存在
        if (!hasCamera(getContext()))
            return;
        // A camera is opened only when none is held, which is why switchCamera releases first.
        // cameraReady keeps the result of the last open attempt.
        if (camera == null) {
            if (useBackCamera) {
                cameraReady = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                cameraReady = openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }
        if (cameraReady) {
            camera.setDisplayOrientation(90);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开相机
     *
     * @param faceId 前后相机
     * @return 打开相机结果
     */
    private boolean openCamera(int faceId) {
        boolean result = false;
        try {
            // Releases any held camera before opening another. An exception from Camera.open shows
            // a toast and leaves the result false.
            releaseCamera();
            camera = Camera.open(faceId);
            result = camera != null;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("摄像头不存在");
        }
        return result;
    }

    /**
     * 回收相机
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is set to null so repeated
            // calls do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 判断是否有摄像头
     */
    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;

        return false;
    }

    /**
     * 根据手机屏幕的宽高比调整相机参数
     *
     * @param width
     * @param height
     */
    private void configureCamera(int width, int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();

            // 获取所有支持的分辨率
            List<Camera.Size> allpicSizes = parameters.getSupportedPictureSizes();

            // The screen's height over width is compared with each size's width over height. A
            // 1080 by 1920 screen gives ratio 1920/1080, which a 1920 by 1080 size matches
            // exactly.
            float ratio = height / (float) width;

            Camera.Size picSize = findSizeByRatio(allpicSizes, ratio);
            if (picSize == null)//没有匹配的尺寸 就取相机当前的拍照尺寸
                picSize = parameters.getPictureSize();
            LogUtil.error("picSize===" + GsonUtil.toJson(picSize));
            float picSizeWidthF = picSize.width;
            float picSizeHeightF = picSize.height;
            parameters.setPictureSize(picSize.width, picSize.height);
            // The view keeps the screen height and takes the width that gives the picture's
            // proportions stood upright: height 1920 with a 1920 by 1080 picture gives width 1080.
            setLayoutParams(new RelativeLayout.LayoutParams((int) (height * (picSizeHeightF / picSizeWidthF)), height));//相机尺寸是前宽后高的横屏尺寸 竖屏显示时宽高互换
            // 获取所有支持的分辨率
            List<Camera.Size> allpreSizes = parameters.getSupportedPreviewSizes();
            Camera.Size preSize = findSizeByRatio(allpreSizes, ratio);
            // The preview size changes only when a matching size exists; otherwise the camera
            // keeps its current preview size.
            if (preSize != null)
                parameters.setPreviewSize(preSize.width, preSize.height);
            LogUtil.error("preSize===" + GsonUtil.toJson(preSize));

            // 设置照片质量
            parameters.setJpegQuality(100);
            // 支持时使用自动连续对焦
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setDisplayOrientation(90);
            // None of the changes take effect until setParameters applies them. Any failure in
            // this method is caught and shown as a toast.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("相机打开失败，请退出重试");
        }
    }

    /**
     * 查询相应比例的尺寸从而设置appropriate size
     *
     * @param sizes
     * @param ratio
     * @return
     */
    private Camera.Size findSizeByRatio(List<Camera.Size> sizes, float ratio) {
        Camera.Size match = null;
        for (Camera.Size size : sizes) {
            // Uses float equality, so only exact ratio matches count, and the first match in the
            // camera's list order wins.
            if ((float) size.width / size.height - ratio == 0) {
                match = size;
                break;
            }
        }

        // 如果没有找到合适的，则找跟屏幕分辨率一样的
        if (match == null) {
            for (Camera.Size size : sizes) {
                // The fallback compares with the screen's own width over height, not swapped.
                if ((float) size.width / size.height == (float) screenWidth / screenHeight) {
                    match = size;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * 前后摄像头切换
     */
    public void switchCamera() {
        // Release comes first because bindPreview opens a camera only when none is held. The
        // flipped flag then picks the other facing.
        releaseCamera();
        useBackCamera = !useBackCamera;
        //重新绑定预览视图
        bindPreview(getHolder());
        startPreview();
    }

    public Camera getmCamera() {
        return camera;
    }

}
