package com.norroza.online.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch. A tap reports the wished state to the OnStateChangedListener
 * (toggleToOn when it is off, toggleToOff when it is on) and leaves the change to the listener,
 * which calls setOpened; without a listener the tap switches the state itself.
 */
public class IOSSwitchView extends View {
    private static final int COLOR_ON = Color.parseColor("#09AD85");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened = false;
    private OnStateChangedListener listener;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            if (opened) listener.toggleToOff(this);
            else listener.toggleToOn(this);
        } else {
            setOpened(!opened);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (51 * density), widthMeasureSpec);
        int h = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track keeps a 51:31 shape inside the available area.
        float trackH = Math.min(h, w * 31f / 51f);
        float trackW = trackH * 51f / 31f;
        float left = getPaddingLeft() + (w - trackW) / 2f;
        float top = getPaddingTop() + (h - trackH) / 2f;
        float radius = trackH / 2f;
        rect.set(left, top, left + trackW, top + trackH);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = trackH * 0.06f;
        float thumbR = radius - inset;
        float cx = opened ? rect.right - radius : rect.left + radius;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(inset, 0, inset / 2f, Color.argb(60, 0, 0, 0));
        canvas.drawCircle(cx, rect.centerY(), thumbR, paint);
        paint.clearShadowLayer();
    }

    public interface OnStateChangedListener {
        void toggleToOn(IOSSwitchView view);

        void toggleToOff(IOSSwitchView view);
    }
}
