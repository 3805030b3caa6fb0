// Stand-in for CameraX's ImageCaptureException (camera-core 1.0 not served): why a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int mImageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        mImageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return mImageCaptureError;
    }
}
