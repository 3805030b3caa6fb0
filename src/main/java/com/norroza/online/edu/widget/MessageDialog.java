/*
 * Shows a centred message dialog with an optional title, a message and cancel/confirm buttons, all
 * configured through an arguments Bundle. The static factories only fill that Bundle.
 * onCreateDialog runs after onAttach has stored the Context; it reads the Bundle, inflates the
 * layout, applies '#'-marked colouring to each text and sets whether the dialog can be cancelled.
 * A button tap dismisses the dialog first and then reports to the ButtonClickListener set by
 * setOnMessageDialogListener, with 1 for confirm and 2 for cancel. show adds the fragment with a
 * commit that tolerates state loss.
 */
package com.norroza.online.edu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norroza.online.edu.R;

import unnamed.AppConfig;
import unnamed.TextStyleUtils;

public class MessageDialog extends DialogFragment {
    private LayoutInflater inflater;
    /**
     * Read back from the "isCancel" argument in onCreateDialog. While false, neither the back key
     * nor a tap outside dismisses the dialog.
     */
    private boolean cancelable = false;
    private String title, content, cancelText, confirmText;
    private Dialog dialog;
    private View contentView;
    private TextView titleView, messageView;
    private Button cancelButton, confirmButton;
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept because onCreateDialog builds the inflater and the Dialog from it. The fragment
        // lifecycle calls onAttach before onCreateDialog, so the field is set by then.
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.dialog);
        // Inflated with a null parent because Dialog.setContentView later attaches the view to the
        // dialog window.
        contentView = inflater.inflate(R.layout.msg_dialog_layout, null);
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_content);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        // Both buttons share one listener, which tells them apart by view id.
        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);

        // 获取参数并为控件赋值
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            // Missing keys fall back to Bundle defaults: isCancel reads as false and strings read
            // as null, which isEmptyText treats as empty.
            cancelable = bundle.getBoolean("isCancel");
            confirmText = bundle.getString("confirm");
            cancelText = bundle.getString("cancel");
            // isShow defaults to true, so the cancel button is hidden only when a factory stored
            // false explicitly. In that case the confirm text also turns grey.
            if (!bundle.getBoolean("isShow", true)) {
                cancelButton.setVisibility(View.GONE);
                confirmButton.setTextColor(Color.parseColor("#666666"));
            }
        }

        // A null or empty title leaves titleView untouched; any other title forces it visible.
        if (!isEmptyText(title)) {
            if (title.indexOf("#") < title.lastIndexOf("#")) {
                // The text between the first and last '#' is coloured, and every '#' is removed
                // from what is shown. For example "abc#def#ghi" displays "abcdefghi" with "def"
                // coloured. The markers must come as a pair; text with a single '#' is shown as
                // it is.
                String colorTxt = title.substring(title.indexOf("#") + 1, title.lastIndexOf("#"));
                String txt = title.replaceAll("#", "");
                titleView.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorGreen));
            } else {
                titleView.setText(title);
            }
            titleView.setVisibility(View.VISIBLE);
        }
        if (!isEmptyText(content)) {
            if (content.indexOf("#") < content.lastIndexOf("#")) {
                String colorTxt = content.substring(content.indexOf("#") + 1, content.lastIndexOf("#"));
                String txt = content.replaceAll("#", "");
                // The colour of the marked span depends on which string resource the raw content
                // contains, tested in this order: R.string.正常 gives AppConfig.colorBlueAlt,
                // R.string.未按时考勤 colorOrange, R.string.早退 colorRed, and anything else colorGreen.
                // The first match wins.
                if (content.contains(getString(R.string.正常))) {
                    messageView.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorBlueAlt));
                } else if (content.contains(getString(R.string.未按时考勤))) {
                    messageView.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorOrange));
                } else if (content.contains(getString(R.string.早退))) {
                    messageView.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorRed));
                } else {
                    messageView.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorGreen));
                }
            } else {
                messageView.setText(content);
            }
        }
        // A button keeps its layout label unless a non-empty text was passed. The same '#' pair
        // rule applies to button texts, always with colorGreen.
        if (!isEmptyText(confirmText)) {
            if(confirmText.indexOf("#") < confirmText.lastIndexOf("#")) {
                String colorTxt = confirmText.substring(confirmText.indexOf("#") + 1, confirmText.lastIndexOf("#"));
                String txt = confirmText.replaceAll("#", "");
                confirmButton.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorGreen));
            }else{
                confirmButton.setText(confirmText);
            }
        }
        if (!isEmptyText(cancelText)) {
            if(cancelText.indexOf("#") < cancelText.lastIndexOf("#")) {
                String colorTxt = cancelText.substring(cancelText.indexOf("#") + 1, cancelText.lastIndexOf("#"));
                String txt = cancelText.replaceAll("#", "");
                cancelButton.setText(TextStyleUtils.colorText(txt, colorTxt, AppConfig.colorGreen));
            }else{
                cancelButton.setText(cancelText);
            }
        }
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        // The fragment's setCancelable controls back-key dismissal and setCanceledOnTouchOutside
        // covers taps outside; both follow the same flag.
        setCancelable(cancelable);
        dialog.setContentView(contentView);
        // The window is centred and wraps its content instead of taking the style's default size.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * 创建一条含有标题和内容的信息，两个按钮，无法取消信息
     *
     * @param message 消息主题
     * @param body    消息正文
     * @return 消息对话框
     */
    public static MessageDialog createWithTitle(String message, String body) {
        // Gives a title, a body and both buttons with their layout labels, and the dialog cannot
        // be cancelled.
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        bundle.putBoolean("isCancel", false);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 创建一条不带标题，只有内容的消息对话框，无法取消信息
     *
     * @param body 消息正文
     * @return 消息对话框
     */
    public static MessageDialog createWithContent(String body) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        // With an empty title, onCreateDialog skips the title block and only the body is set.
        bundle.putString("title", "");
        bundle.putString("content", body);
        bundle.putBoolean("isCancel", false);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 创建一条含有标题和内容的信息，两个按钮，是否可以取消信息
     */
    public static MessageDialog createWithCancel(String message, String body, boolean isCancel) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        // isCancel decides both back-key and outside-tap dismissal.
        bundle.putBoolean("isCancel", isCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 创建一条含有标题和内容的信息，自定义确定按钮文本，和取消按钮文本，是否可以取消信息
     * confirmText 和 cancelText 可使用'#'标记需要着色的文本，如abc#def#ghi ,def文本将着色显示
     *
     * @param cancelText  可用'#'标记需要着色的文本
     * @param confirmText 可用'#'标记需要着色的文本
     */
    public static MessageDialog createWithButtons(String message, String body, String cancelText, String confirmText, boolean isCancel) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        bundle.putString("confirm", confirmText);
        bundle.putString("cancel", cancelText);
        bundle.putBoolean("isCancel", isCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 创建一条含有标题和内容的信息，自定义确定按钮文本，和取消按钮文本，是否显示取消按钮
     */
    public static MessageDialog createWithShowButtons(boolean isShowCancel, String message, String body, String cancelText, String confirmText) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        bundle.putString("confirm", confirmText);
        bundle.putString("cancel", cancelText);
        // No isCancel key is stored, so getBoolean falls back to false and the dialog cannot be
        // cancelled.
        bundle.putBoolean("isShow", isShowCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 创建一条含有标题和内容的信息，不可取消信息
     */
    public static MessageDialog createWithShow(boolean isShowCancel, String message, String body) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        bundle.putBoolean("isShow", isShowCancel);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * Like createWithShow, but also sets the confirm label; the cancel label stays as the layout
     * has it.
     */
    public static MessageDialog createWithShowConfirm(boolean isShowCancel, String message, String body, String confirmText) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        bundle.putString("content", body);
        bundle.putString("confirm", confirmText);
        bundle.putBoolean("isShow", isShowCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 是否允许取消信息
     */
    public void setAllowCancel(boolean isCancel) {
        // Has an effect only when the dialog has no arguments. onCreateDialog overwrites
        // cancelable from the Bundle, where a missing isCancel key reads as false.
        this.cancelable = isCancel;
    }


    /**
     * 设置按钮监听器
     */
    public void setOnMessageDialogListener(ButtonClickListener buttonClickListener) {
        // Can be set before or after show, because the click handler reads this field at tap time.
        listener = buttonClickListener;
    }

    private ButtonClickListener listener = null;

    public interface ButtonClickListener {
        /**
         * 单击事件处理
         *
         * @param view  被点击的控件
         * @param which 按钮类型，2为取消，1为确定
         */
        void onClick(View view, int which);
    }

    private boolean isEmptyText(String text) {
        // "".equals comes first because it accepts null. A null text then matches the second test
        // before length() is reached.
        return "".equals(text) || text == null || text.length() == 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the Dialog when the fragment is destroyed. The reference is dropped so the
        // click handler's null checks treat the dialog as gone.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the listener is called. The listener receives the
            // button field, not v, along with its which code.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(cancelButton, 2);
                    }
                    break;

                case R.id.btn_confirm:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(confirmButton, 1);
                    }
                    break;
            }
        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // an IllegalStateException. The cost is that the added fragment may not be restored.
        ft.commitAllowingStateLoss();
    }
}
