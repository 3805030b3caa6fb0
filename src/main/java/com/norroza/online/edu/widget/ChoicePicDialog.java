/*
 * Shows a full-width dialog at the bottom of the screen with camera, gallery, SD card and matisse
 * options plus cancel, and reports the chosen option to a listener. newInstance stores one
 * visibility value per option in the fragment arguments. onCreateDialog inflates the layout,
 * applies those values and sizes the window. One shared click listener sends the option's code and
 * then dismisses the dialog.
 */
package com.norroza.online.edu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norroza.online.edu.R;

/**
 * 选择图片的弹窗
 */
public class ChoicePicDialog extends DialogFragment {

    private LayoutInflater inflater;
    /**
     * The Dialog.
     */
    private Dialog dialog;
    private View rootView;
    private TextView cameraText;
    private TextView galleryText;
    private TextView cancelText;
    private TextView sdcardText;
    private TextView matisseText;

    /**
     * Set in onAttach, which runs before onCreateDialog, so the inflater and the dialog built
     * there can use it.
     */
    private Context context;
    // --- 拍照
    private final static int TAKE_PIC = 0X10;
    // --- 相册
    private final static int GALLERY_PIC = 0X20;
    // --- SD卡
    private final static int SDCARD_PIC = 0X30;
    // --- MATISSE
    private final static int MATISSE_PIC = 0X40;
    /**
     * May stay null; options then only dismiss the dialog without reporting.
     */
    private OnDialogItemListener itemListener = null;

    /**
     * Sets item listener.
     *
     * @param itemListener the item listener
     */
    public void setOnDialogItemListener(OnDialogItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(context, R.style.bran_online_supervise_dialog);
        rootView = inflater.inflate(R.layout.choie_pic_layout, null);
        cameraText = (TextView) rootView.findViewById(R.id.tv_camera);
        galleryText = (TextView) rootView.findViewById(R.id.tv_gallery);
        sdcardText = (TextView) rootView.findViewById(R.id.tv_sdcard);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
        matisseText = (TextView) rootView.findViewById(R.id.tv_matisse);
        //去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootView);
        Bundle bundle = getArguments();
        // Without arguments, the layout's own visibilities stand. With arguments, a missing key
        // defaults to visible for camera and gallery and to gone for sdcard and matisse. Values
        // are View visibility constants such as View.VISIBLE or View.GONE.
        if (null != bundle) {
            cameraText.setVisibility(bundle.getInt("camera", View.VISIBLE));
            galleryText.setVisibility(bundle.getInt("gallery", View.VISIBLE));
            sdcardText.setVisibility(bundle.getInt("sdcard", View.GONE));
            matisseText.setVisibility(bundle.getInt("matisse", View.GONE));
        }
        cameraText.setOnClickListener(clickListener);
        galleryText.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        sdcardText.setOnClickListener(clickListener);
        matisseText.setOnClickListener(clickListener);
        // The window is anchored to the bottom edge, spans the full width and takes the height of
        // its content.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        //设置宽度充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * Each argument is a View visibility constant for that option. All four keys are always
     * written, so onCreateDialog's defaults never apply to instances made here.
     */
    public static ChoicePicDialog newInstance(int camera, int gallery, int sdcard, int matisse) {
        ChoicePicDialog choicePicDialog = new ChoicePicDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("camera", camera);
        bundle.putInt("gallery", gallery);
        bundle.putInt("sdcard", sdcard);
        bundle.putInt("matisse", matisse);
        choicePicDialog.setArguments(bundle);
        return choicePicDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog when the fragment is destroyed and drops the reference to it.
        dialog.dismiss();
        dialog = null;
    }

    /**
     * 定义一个接口，点击对话框后，要执行的操作
     */
    public interface OnDialogItemListener {
        /**
         * 点击选项时回调，由实现方处理
         *
         * @param view the view
         * @param id   选项类型
         */
        void onItemClick(View view, int id);
    }

    /**
     * The listener receives 0x10 for camera, 0x20 for gallery, 0x30 for SD card and 0x40 for
     * matisse; cancel reports nothing. Every handled option dismisses the dialog, whether or not a
     * listener is set, and unknown view ids do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    if (itemListener != null) {
                        itemListener.onItemClick(v, ChoicePicDialog.TAKE_PIC);
                    }
                    dialog.dismiss();
                    break;

                case R.id.tv_sdcard:
                    if (itemListener != null) {
                        itemListener.onItemClick(v, ChoicePicDialog.SDCARD_PIC);
                    }
                    dialog.dismiss();
                    break;

                case R.id.tv_matisse:
                    if (itemListener != null) {
                        itemListener.onItemClick(v, ChoicePicDialog.MATISSE_PIC);
                    }
                    dialog.dismiss();
                    break;

                case R.id.tv_gallery:
                    if (itemListener != null) {
                        itemListener.onItemClick(v, ChoicePicDialog.GALLERY_PIC);
                    }
                    dialog.dismiss();
                    break;

                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };
}
