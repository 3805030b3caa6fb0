// Stand-in for NewbieGuide's Controller (library not served): shows the pages one after another as a dimmed layer
// over the activity, with the highlighted areas left clear; counts showings per label in SharedPreferences.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class Controller {

    private static final String PREFS = "NewbieGuide";
    private static final int DIM_COLOR = 0xb2000000;

    private final Builder builder;
    private int current = -1;
    private View shown;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = builder.label == null ? activity.getClass().getName() : builder.label;
        int count = sp.getInt(key, 0);
        if (!builder.alwaysShow && count >= builder.showCounts) return;
        sp.edit().putInt(key, count + 1).apply();
        current = -1;
        showNext();
    }

    public void remove() {
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    private void showNext() {
        remove();
        current++;
        if (current >= builder.guidePages.size()) return;
        final GuidePage page = builder.guidePages.get(current);
        Activity activity = builder.activity;
        GuideLayout layout = new GuideLayout(activity, page);
        if (page.layoutResId != 0) {
            View content = LayoutInflater.from(activity).inflate(page.layoutResId, layout, false);
            layout.addView(content);
            for (int id : page.clickToDismissIds) {
                View v = content.findViewById(id);
                if (v != null) v.setOnClickListener(x -> showNext());
            }
        }
        layout.setOnClickListener(v -> {
            if (page.everywhereCancelable) showNext();
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = layout;
    }

    /** The dimmed layer with the page's highlights cut out. */
    private static final class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(DIM_COLOR);
            for (int i = 0; i < page.highLights.size(); i++) {
                RectF r = page.highLights.get(i);
                switch (page.shapes.get(i)) {
                    case CIRCLE:
                        canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2f, clear);
                        break;
                    case OVAL:
                        canvas.drawOval(r, clear);
                        break;
                    case ROUND_RECTANGLE:
                        float radius = Math.min(r.width(), r.height()) / 4f;
                        canvas.drawRoundRect(r, radius, radius, clear);
                        break;
                    default:
                        canvas.drawRect(r, clear);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            return true;
        }
    }
}
