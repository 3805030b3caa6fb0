/*
 * Shows short custom toasts: centered white text on a rounded background, optionally with an icon
 * above the text. init must run before any show method, since each one uses the stored application
 * context and the paddings init computes. Every show variant ends in showToastWithDrawable, which
 * reuses a single Toast object and gives it a newly built TextView on each call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.norroza.online.edu.R;

/**
 * describe : 吐丝工具类
 */
public class ToastUtils {
    private static Context appContext;
    private static Toast toast;
    private static int paddingHorizontal;
    private static int paddingVertical;

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so a passed-in Activity is not
        // held by the static field.
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
        }
        // The paddings are converted from 20 dp and 10 dp once here and reused by every toast.
        paddingHorizontal = DensityUtil.dp2px(appContext, 20.0F);
        paddingVertical = DensityUtil.dp2px(appContext, 10.0F);
    }

    public static void showResToast(int resId) {
        showToastFor(appContext.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showToastFor(text, Toast.LENGTH_SHORT);
    }

    public static void showIconToast(int resId, CharSequence text) {
        showToastWithDrawable(text, Toast.LENGTH_SHORT, appContext.getDrawable(resId));
    }

    public static void showToastFor(CharSequence text, int length) {
        showToastWithDrawable(text, length, null);
    }

    public static void showToastWithDrawable(CharSequence text, int length, Drawable drawable) {
        // Null or empty text is replaced by the networkErr string resource, so a toast never shows
        // blank text.
        if (TextUtils.isEmpty(text == null ? "" : text.toString())) {
            text = appContext.getString(R.string.networkErr);
        }
        // The Toast is created once, with the first text, and kept; later calls only replace its
        // view and show it again.
        if (toast == null) {
            toast = Toast.makeText(appContext, text, length);
        }
        TextView tv = new TextView(appContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        tv.setBackgroundResource(R.drawable.round_small_trans_bg);

        if (drawable != null) {
            // setCompoundDrawables needs bounds before it draws; the icon goes in the top slot,
            // above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);
        }

        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showFormattedToast(String fmt, Object... args) {
        // The text is built with String.format in the default locale before the empty-text check
        // runs.
        showToastFor(String.format(fmt, args), Toast.LENGTH_SHORT);
    }
}
