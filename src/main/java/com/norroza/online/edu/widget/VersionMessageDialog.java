package com.norroza.online.edu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norroza.online.edu.R;

/**
 * New-version dialog: title, the release notes, and two buttons. The listener gets 1 for the
 * right (confirm) button and 2 for the left (cancel) one; the dialog stays open until the caller
 * dismisses it, so a download can be started from it. With singleButton only the confirm button
 * is shown.
 */
public class VersionMessageDialog extends DialogFragment {
    private Context context;
    private ButtonClickListener listener = null;

    public static VersionMessageDialog create(String title, String description, String cancelText, String okText, boolean cancelable) {
        return create(title, description, cancelText, okText, false, cancelable);
    }

    public static VersionMessageDialog create(String title, String description, boolean singleButton, boolean cancelable) {
        return create(title, description, null, null, singleButton, cancelable);
    }

    public static VersionMessageDialog create(String title, String description, String cancelText, String okText, boolean singleButton, boolean cancelable) {
        VersionMessageDialog dialog = new VersionMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("cancel", cancelText);
        bundle.putString("confirm", okText);
        bundle.putBoolean("singleButton", singleButton);
        bundle.putBoolean("isCancel", cancelable);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static VersionMessageDialog newInstance(String title, String description, boolean singleButton, boolean cancelable) {
        return create(title, description, null, null, singleButton, cancelable);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_version_message_dialog, null);
        TextView titleView = contentView.findViewById(R.id.tvVersionTitle);
        TextView descriptionView = contentView.findViewById(R.id.tvVersionDescription);
        final TextView cancelButton = contentView.findViewById(R.id.btnVersionCancel);
        final TextView confirmButton = contentView.findViewById(R.id.btnVersionConfirm);

        Bundle bundle = getArguments();
        boolean cancelable = false;
        if (bundle != null) {
            titleView.setText(bundle.getString("title"));
            descriptionView.setText(bundle.getString("description"));
            String cancelText = bundle.getString("cancel");
            String okText = bundle.getString("confirm");
            if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
            if (!TextUtils.isEmpty(okText)) confirmButton.setText(okText);
            if (bundle.getBoolean("singleButton")) cancelButton.setVisibility(View.GONE);
            cancelable = bundle.getBoolean("isCancel");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(cancelButton, 2);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(confirmButton, 1);
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    public void setOnMessageDialogListener(ButtonClickListener buttonClickListener) {
        listener = buttonClickListener;
    }

    public interface ButtonClickListener {
        /**
         * @param view  the button clicked
         * @param which 1 for confirm, 2 for cancel
         */
        void onClick(View view, int which);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Allowing state loss lets the dialog come up right after a network answer, even when the
        // host has already saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
