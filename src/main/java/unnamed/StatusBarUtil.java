package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * describe : 状态栏高度与全屏切换
 */
public class StatusBarUtil {

    /**
     * Height in pixels of the status bar, read from the system dimension; 0 without a context.
     */
    public int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Hides the status bar; the layout takes the whole screen (used while a player is horizontal).
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the status bar again after setFullScreen.
     */
    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
