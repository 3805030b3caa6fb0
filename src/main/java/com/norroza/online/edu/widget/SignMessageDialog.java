/*
 * Builds a centered, content-sized message dialog with an optional title, a message and two
 * buttons, configured from a fragment arguments Bundle. newInstance fills the Bundle, and
 * onCreateDialog reads it after onAttach has stored the context. Button taps pass through
 * clickListener to a listener set with setOnMessageDialogListener. show adds the fragment with a
 * commit that tolerates state loss, and onDestroy dismisses the Dialog.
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

public class SignMessageDialog extends DialogFragment {

    private Dialog dialog;
    private LayoutInflater inflater;
    private Context context;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private Button firstButton, secondButton;
    private String title, content, cancelText, confirmText;
    /**
     * Stays false unless the arguments say otherwise, and the factory always passes false.
     */
    private boolean cancelable = false;
    private OnMessageDialogListener listener = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.dialog);
        // Uses the sign layout; the visibility of its buttons is never changed here, so both
        // appear as the layout declares.
        rootView = inflater.inflate(R.layout.sign_msg_dialog_layout, null);
        titleView = rootView.findViewById(R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        firstButton = rootView.findViewById(R.id.btn_cancel);
        secondButton = rootView.findViewById(R.id.btn_confirm);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            cancelable = bundle.getBoolean("isCancel");
            // The factory stores no button texts, so these read as null and the layout's labels
            // stay.
            confirmText = bundle.getString("confirm");
            cancelText = bundle.getString("cancel");
        }
        // A non-empty title is made visible; an empty one leaves the title view with whatever
        // visibility the layout gives it.
        if (!isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (!isEmpty(content)) contentView.setText(content);
        if (!isEmpty(confirmText)) secondButton.setText(confirmText);
        if (!isEmpty(cancelText)) firstButton.setText(cancelText);
        // Must come before setContentView, after which Android refuses window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Together these block closing by an outside touch and by Back whenever cancelable is
        // false.
        setCancelable(cancelable);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Always non-cancelable: Back and outside taps do nothing, so closing depends on a button
     * listener or on code.
     */
    public static SignMessageDialog newInstance(String title, String content) {
        SignMessageDialog fragment = new SignMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("isCancel", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reports cancel as 2 and confirm as 1, and does nothing while no listener is set; the dialog
     * stays open after a tap.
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
     * True for null or zero length; whitespace counts as text.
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
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Allows showing after the host has saved its state without an IllegalStateException,
        // though the add may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A separate type from NoticeMessageDialog's listener of the same name, so a listener written
     * for one cannot be passed to the other.
     */
    public interface OnMessageDialogListener {
        public void onClick(View view, int i);
    }
}
