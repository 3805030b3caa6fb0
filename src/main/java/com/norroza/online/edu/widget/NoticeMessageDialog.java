/*
 * Shows a centered, content-sized notice dialog with an optional title, a message and one or two
 * buttons, all configured from a fragment arguments Bundle. A newInstance factory fills the
 * Bundle. onCreateDialog runs after onAttach has stored the context; it inflates the layout, reads
 * the Bundle, and sets the texts, the button visibility and the cancel behaviour. Button taps pass
 * through clickListener to the OnMessageDialogListener given to setOnMessageDialogListener, and
 * show adds the fragment with a commit that tolerates state loss.
 */
package com.norroza.online.edu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norroza.online.edu.R;

public class NoticeMessageDialog extends DialogFragment {

    private Dialog dialog;
    private LayoutInflater inflater;
    private Context context;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private Button firstButton, secondButton;
    private String title, content, cancelText, confirmText;
    /**
     * Defaults to false, so a dialog built without arguments can be closed neither by Back nor by
     * touching outside it.
     */
    private boolean cancelable = false;
    /**
     * Kept only in this field and not in the arguments, so an instance recreated by the framework
     * has no listener, and its buttons do nothing until one is set again.
     */
    private OnMessageDialogListener listener = null;
    private View divider;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because onCreateDialog builds the inflater and the Dialog from it, so that
        // method relies on the fragment already being attached.
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.dialog);
        rootView = inflater.inflate(R.layout.notice_dialog_layout, null);
        titleView = rootView.findViewById(R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        divider = rootView.findViewById(R.id.divider);
        firstButton = rootView.findViewById(R.id.btn_cancel);
        secondButton = rootView.findViewById(R.id.btn_confirm);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        // The cancel button and its divider start hidden, and only an isShow of true in the
        // arguments brings them back, so without a Bundle only the confirm button shows.
        divider.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            // Missing keys read as null strings or false; the three-argument factory sets no
            // button texts, so both buttons keep the layout's own labels.
            cancelable = bundle.getBoolean("isCancel");
            confirmText = bundle.getString("confirm");
            cancelText = bundle.getString("cancel");
            boolean isShow = bundle.getBoolean("isShow");
            if (!isShow) {
                divider.setVisibility(View.GONE);
                firstButton.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.VISIBLE);
            }

        }
        // A null or empty title hides the title view entirely rather than leaving a blank line.
        if (!isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!isEmpty(content)) {
            contentView.setText(content);
        }
        if (!isEmpty(confirmText)) {
            secondButton.setText(confirmText);
        }
        if (!isEmpty(cancelText)) {
            firstButton.setText(cancelText);
        }
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Both calls take the same flag: the dialog setting covers touches outside, and the
        // fragment setting covers Back, so false leaves only code or a listener to close the
        // dialog.
        setCancelable(cancelable);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Centered and sized to its content instead of the theme's default width.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Always sets isShow to true, so this variant shows both buttons; newInstance("Tip", "Saved",
     * false) gives a titled dialog with cancel and confirm buttons that ignores Back and outside
     * taps.
     */
    public static NoticeMessageDialog newInstance(String title, String content, boolean isCancel) {
        NoticeMessageDialog fragment = new NoticeMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("isCancel", isCancel);
        bundle.putBoolean("isShow", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lets the caller set both button labels and use isShow to choose whether the cancel button
     * and divider appear; null labels keep the layout's defaults.
     */
    public static NoticeMessageDialog newInstance(String title, String content,
                                                  String cancelText, String confirmText,
                                                  boolean isCancel, boolean isShow) {
        NoticeMessageDialog fragment = new NoticeMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirmText);
        bundle.putString("cancel", cancelText);
        bundle.putBoolean("isCancel", isCancel);
        bundle.putBoolean("isShow", isShow);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards taps as code 2 for the cancel button and 1 for the confirm button; the handler
     * itself does not dismiss the dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (listener != null) {
                        listener.onClick(firstButton,2);
                    }
                    break;
                case R.id.btn_confirm:
                    if (listener != null) {
                        listener.onClick(secondButton,1);
                    }
                    break;
            }
        }
    };

    public void setOnMessageDialogListener(OnMessageDialogListener listener) {
        this.listener = listener;
    }

    /**
     * True for null or zero length; whitespace-only text counts as non-empty.
     */
    private boolean isEmpty(String str) {
        if ("".equals(str) || str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses and drops the Dialog so its window does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // throwing, though the add can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public interface OnMessageDialogListener {
        /**
         * i is 1 for the confirm button and 2 for the cancel button.
         */
        public void onClick(View view, int i);
    }
}
