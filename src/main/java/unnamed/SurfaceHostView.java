/*
 * A view that exposes its Android View and reports Surface creation, size changes and destruction
 * to a registered callback.
 */
package unnamed;

import android.view.Surface;
import android.view.View;

public interface SurfaceHostView {

    public void setSurfaceCallback(SurfaceCallback cb);

    public View getView();

    public interface SurfaceCallback {
        public void onSurfaceCreate(Surface mSurface);
        public void onSurfaceChanged(int mWidth, int mHeight);
        public void onSurfaceDestroyed();
    }

}
