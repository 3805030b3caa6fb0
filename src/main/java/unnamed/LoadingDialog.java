/*
 * Wraps a Dialog that shows a Glide-loaded loading image with an optional message line, centred
 * and sized to its content. All views and window settings are built in the constructor. show and
 * dismiss only change visibility, and each is skipped when the dialog is already in the wanted
 * state. By default the dialog cannot be closed by the back key or by touching outside it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norroza.online.edu.R;

public class LoadingDialog {

    private LayoutInflater inflater;
    private Dialog dialog;
    private View contentView;

    private TextView messageView;
    private ImageView loadingImage;

    /**
     * Applied to the dialog in the constructor; setCancelable updates both this field and the live
     * dialog.
     */
    private boolean cancelable = false; //默认不可取消

    public LoadingDialog(String message, Context ctx) {
        //构造View
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(ctx, R.style.loding_dialog_sytle);  //自定义的style文件

        contentView = inflater.inflate(R.layout.loding_dialog_layout, null);
        messageView = contentView.findViewById(R.id.loading_msg);
        loadingImage = contentView.findViewById(R.id.ivLoading);

        //配置Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside never closes it, whatever cancelable is set to.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.setContentView(contentView);

        //设置图标
        Glide.with(ctx)
                .load(Integer.valueOf(R.drawable.loading))
                .into(loadingImage);

        //设置标题
        if (!message.isEmpty()) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        messageView.setTextColor(Color.parseColor("#000000"));

        Window dialogWindow = dialog.getWindow();
        // Changes to this attributes object only take effect once they are written back with
        // setAttributes below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;   // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    public static LoadingDialog create(String message, Context ctx) {
        return new LoadingDialog(message, ctx);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null)
            dialog.setCancelable(cancelable);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * isShowing already returns false for a null dialog, so calling show twice does not show it a
     * second time.
     */
    public void show() {
        if (!isShowing() && dialog != null)
            dialog.show();
    }

    public void dismiss() {
        if (isShowing() && dialog != null)
            dialog.dismiss();
    }
}
