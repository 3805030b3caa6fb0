package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * describe : 状态栏颜色
 */
public class StatusBarUtil2 {

    /**
     * Paints the status bar with color (an ARGB int; 0 is transparent).
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
