// Stand-in for CameraX's CameraView (removed from camera-view; the old version is not served): a camera preview
// bound to a lifecycle that takes still pictures into a file, through the platform camera API.
package androidx.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    public enum CaptureMode { IMAGE, VIDEO, MIXED }

    /** CameraX lens numbering: 0 is the front camera, 1 the back one. */
    private static final int LENS_FACING_FRONT = 0;

    private final SurfaceView surfaceView;
    private CaptureMode captureMode = CaptureMode.IMAGE;
    private Integer lensFacing = 1;
    private Camera camera;
    private boolean surfaceReady;
    private boolean resumed;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode mode) {
        captureMode = mode;
    }

    public Integer getCameraLensFacing() {
        return lensFacing;
    }

    public void setCameraLensFacing(Integer facing) {
        lensFacing = facing;
        if (camera != null) {
            closeCamera();
            openCamera();
        }
    }

    public void toggleCamera() {
        setCameraLensFacing(lensFacing != null && lensFacing == LENS_FACING_FRONT ? 1 : LENS_FACING_FRONT);
    }

    /** Opens the camera while the owner is resumed and closes it when paused or destroyed. */
    public void bindToLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                resumed = true;
                openCamera();
            } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                resumed = false;
                closeCamera();
            }
        });
    }

    /** Takes a picture and writes its JPEG into the options' file; the callback runs on the executor. */
    public void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera is closed", null)));
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> {
                executor.execute(() -> {
                    try (FileOutputStream out = new FileOutputStream(options.getFile())) {
                        out.write(data);
                        callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile())));
                    } catch (IOException e) {
                        callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.getMessage(), e));
                    }
                });
                try {
                    cam.startPreview();
                } catch (RuntimeException ignored) {
                }
            });
        } catch (RuntimeException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, e.getMessage(), e)));
        }
    }

    private void openCamera() {
        if (camera != null || !resumed) return;
        int wanted = lensFacing != null && lensFacing == LENS_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    camera = null;
                }
                break;
            }
        }
        if (camera == null) return;
        camera.setDisplayOrientation(90);
        if (surfaceReady) startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
