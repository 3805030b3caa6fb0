/*
 * Makes a TextureView keep a caller-chosen width-to-height ratio inside the size its parent
 * offers: setAspectRatio stores the ratio and requests a new layout, and onMeasure shrinks one
 * side to match it.
 */
package com.norroza.online.edu.widget.care;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);

    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Zero for either side is accepted and turns the ratio off, so onMeasure falls back to the
     * full spec sizes.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        //每一次比例修改了，都需要重新请求layout
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //调用super,会进行一次默认测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        //如果没有设置比例，则会使用View的宽高
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            //如果宽小于高与比例相乘的值
            if (width < height * ratioWidth / ratioHeight) {
                //则用宽与比例相乘，来设置高度
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                // Width is wide enough here, so height is kept: with 2000x1000 offered and a 4:3
                // ratio, 1000*4/3 truncates to 1333, giving 1333x1000; a 1080x1920 space takes the
                // branch above instead and gets 1080x810.
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

}
