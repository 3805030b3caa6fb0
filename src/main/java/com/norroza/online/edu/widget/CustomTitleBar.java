package com.norroza.online.edu.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.norroza.online.edu.R;

/**
 * Title bar shown at the top of most screens: a back image and an optional text on the left, the
 * title in the middle, and a text and an image on the right. The right image stays hidden until
 * an image is set; the left text is hidden while it is empty.
 */
public class CustomTitleBar extends RelativeLayout {
    private ImageView leftImgView;
    private TextView leftTxtView;
    private TextView titleTxtView;
    private TextView rightTxtView;
    private ImageView rightImgView;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_title_bar, this, true);
        leftImgView = findViewById(R.id.titlebar_img_left);
        leftTxtView = findViewById(R.id.titlebar_tv_left);
        titleTxtView = findViewById(R.id.titlebar_txt_title);
        rightTxtView = findViewById(R.id.titlebar_txt_right);
        rightImgView = findViewById(R.id.titlebar_img_right);
    }

    /**
     * Shows the title and makes the back image close the given screen.
     */
    public void setTitleWithBack(CharSequence title, final Activity activity) {
        titleTxtView.setText(title);
        leftImgView.setVisibility(View.VISIBLE);
        leftImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public String getTitle() {
        return titleTxtView.getText().toString();
    }

    public void setTitle(String title) {
        titleTxtView.setText(title);
    }

    /**
     * Sets the left text, the title and the right text at once. An empty left text hides the
     * left text view.
     */
    public void setTextForView(String left, String title, String right) {
        leftTxtView.setText(left);
        leftTxtView.setVisibility(TextUtils.isEmpty(left) ? View.GONE : View.VISIBLE);
        titleTxtView.setText(title);
        rightTxtView.setText(right);
    }

    public void setRightText(CharSequence text) {
        rightTxtView.setText(text);
        rightTxtView.setVisibility(View.VISIBLE);
    }

    public void setRightImg(@DrawableRes int resId) {
        rightImgView.setImageResource(resId);
        rightImgView.setVisibility(View.VISIBLE);
    }

    public void setLeftImg(@DrawableRes int resId) {
        leftImgView.setImageResource(resId);
        leftImgView.setVisibility(View.VISIBLE);
    }

    /**
     * One listener for every clickable part of the bar; the listener tells the parts apart by
     * the view id (titlebar_img_left, titlebar_tv_left, titlebar_txt_right, titlebar_img_right).
     * It replaces the back action set by setTitleWithBack.
     */
    public void setOnClick(OnClickListener listener) {
        leftImgView.setOnClickListener(listener);
        leftTxtView.setOnClickListener(listener);
        rightTxtView.setOnClickListener(listener);
        rightImgView.setOnClickListener(listener);
    }

    public ImageView getLeftImgView() {
        return leftImgView;
    }

    public TextView getTitleTxtView() {
        return titleTxtView;
    }

    public TextView getRightTxtView() {
        return rightTxtView;
    }

    public ImageView getRightImgView() {
        return rightImgView;
    }
}
