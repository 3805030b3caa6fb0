/*
 * Draws a 3x3 pattern lock and turns a finger trace into a string of digits 1-9. onLayout builds
 * the nine HitCircle nodes once the width is known; touch down and move mark the nodes under the
 * finger and append their indices to selected in order; lifting the finger joins those indices as
 * 1-based digits, hands the string to the listener and blocks touch until a Timer task clears
 * everything 500 ms later. setPassword replays a digit string onto the grid with direction arrows.
 * onDraw needs onLayout to have filled nodes first, and the Timer tasks change nodes, selected and
 * touchEnabled from the Timer's own thread.
 */
package com.norroza.online.edu.widget.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norroza.online.edu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.LogUtil;
import unnamed.HitCircle;

public class GestureLockView extends View {

    private Paint normalPaint;
    private Paint fillPaint;
    private Paint circlePaint;
    private Paint highlightPaint;
    private Paint linePaint;
    private Paint strokePaint;

    private int defaultColor =  Color.parseColor("#F0F7FF");
    private int selectedColor = Color.parseColor("#F0F7FF");
    private int selectedFillColor =Color.parseColor(AppConfig.colorBlue);
    private int selectedStrokeColor = Color.parseColor(AppConfig.colorBlue);
    private int errorColor = Color.parseColor("#FFECED");
    private int pressedColor = Color.parseColor(AppConfig.colorRed);
    private int unselectedColor = Color.parseColor("#E9E9E9");

    private Path path = new Path();
    private HitCircle[] nodes;
    /**
     * Node indices in the order the finger reached them; each index appears at most once and
     * drives both the drawn path and the reported string.
     */
    private List<Integer> selected = new ArrayList<>();

    /**
     * Last finger position; 0 in either coordinate means no finger, which drops the trailing line
     * segment in drawConnectingLines.
     */
    private int touchX, touchY;
    private Bitmap signBitmap;
    /**
     * False from finger lift until a reset task runs; while false, touches are ignored and onDraw
     * uses the error colours.
     */
    private boolean touchEnabled = true;
    /**
     * When false, touches are still consumed but change nothing and trigger no redraw.
     */
    private boolean isTouch = true;
    private Timer timer;
    private boolean autoClear = true;

    private OnGestureFinishListener gestureListener;

    private boolean isError;
    private Context context;
    private String key;

    public GestureLockView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public void setOnGestureFinishListener(OnGestureFinishListener mGestureListener) {
        this.gestureListener = mGestureListener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The width spec is passed for both sides, so the view is always measured square and row
     * spacing matches column spacing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //让宽度，和高度相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (nodes == null) {
            // The width is split into six units so each node sits in the middle of a two-unit
            // cell: for a 600 px width the unit is 100, centres fall at 100, 300 and 500 on each
            // axis, and each radius is 50. Nodes are built only once, and not while the width is
            // under 6.
            int mWidth = getWidth() / 6;
            if (mWidth > 0) {
                nodes = new HitCircle[9];
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        HitCircle circle = new HitCircle();
                        // Row-major numbering puts index 0 (digit 1) at top left and index 8
                        // (digit 9) at bottom right, which getArrowAngle relies on.
                        int index = i * 3 + j;
                        circle.setSortOrder(index);
                        circle.setCenterX(mWidth * (1 + j * 2));
                        circle.setCenterY(mWidth * (1 + i * 2));

                        circle.setRadius(mWidth * 0.5f);
                        nodes[index] = circle;
                    }
                }
            }
        }
    }

    private void initPaints() {
        // The arrow bitmap is decoded once here and rescaled per node in drawIcon.
        signBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sign_ges_or);
        //Inner circle
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(3);
        normalPaint.setStyle(Paint.Style.FILL);
        //Inner circle
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(3);
        fillPaint.setStyle(Paint.Style.FILL);
        //Outer circle
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(0);
        //Outer circle when selected
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAlpha(0);
        highlightPaint.setColor(pressedColor);
        //lines
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        //Inner stroke
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are drawn first so the node dots and arrows paint over them.
        drawConnectingLines(canvas);

        for (int i = 0; i < nodes.length; i++) {
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setAlpha(0);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAlpha(0);

            // After the finger lifts touchEnabled is false, so the finished pattern is shown in
            // errorColor until a reset; setPassword's task sets it true, so a replayed pattern
            // uses the selected colours.
            if (touchEnabled || isError) {
                if (nodes[i].isEnabled()) {
                    //Inner circle
                    fillPaint.setColor(selectedColor);
                    //Outer circle
                    circlePaint.setColor(selectedFillColor);
                    //Connecting line colour
                    linePaint.setColor(selectedStrokeColor);
                } else {
                    normalPaint.setColor(defaultColor);
                    circlePaint.setColor(selectedFillColor);

                    //Connecting line colour
                    linePaint.setColor(selectedStrokeColor);

                }
            } else {
                //Error state colours
                fillPaint.setAlpha(200);
                fillPaint.setColor(errorColor);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setAlpha(150);
                circlePaint.setColor(errorColor);
                //Change the connecting line colour
                linePaint.setColor(errorColor);
            }
            if (nodes[i].isEnabled()) {
                //Circles
                canvas.drawCircle(nodes[i].getCenterX(), nodes[i].getCenterY(), nodes[i].getRadius(), fillPaint);
                //Outer circle
                if (touchEnabled || isError) {
                    drawNode(nodes[i], canvas, circlePaint);
                } else {
                    drawNode(nodes[i], canvas, highlightPaint);
                }
                //Direction arrow
                if (nodes[i].getIndex()>=0)
                drawIcon(nodes[i], canvas);
                // Clearing the index after drawing means an arrow shows only in the first draw
                // after setPassword; later redraws show the plain dots.
                nodes[i].setIndex(-1);
            } else {
                normalPaint.setColor(unselectedColor);
                drawNode(nodes[i], canvas, normalPaint);
                nodes[i].setIndex(-1);
            }
        }
    }

    //画图标
    private void drawIcon(HitCircle node, Canvas canvas) {
        LogUtil.error("num========"+(node.getSortOrder()+1));
        // The icon is scaled so its width equals the node diameter, then rotated by the stored
        // angle in degrees; for radius 50 and a 50 px wide bitmap the ratio is 2, giving a 100 px
        // icon centred on the node.
        float mRadius = node.getRadius() * 2;
        float ratio = mRadius / signBitmap.getWidth();
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(ratio, ratio);
        mMatrix.postRotate(node.getIndex());
        Bitmap bitmap = Bitmap.createBitmap(signBitmap, 0, 0, signBitmap.getWidth(), signBitmap.getHeight(), mMatrix, true);
        canvas.drawBitmap(bitmap, node.getCenterX() - bitmap.getWidth() / 2, node.getCenterY() - bitmap.getHeight() / 2, new Paint());
    }


    //给点画点
    private void drawNode(HitCircle node, Canvas canvas, final Paint paint) {
        // The visible dot is a third of the hit radius, so touches register well outside the drawn
        // dot.
        canvas.drawCircle(node.getCenterX(), node.getCenterY(), node.getRadius() / 3, paint);
    }

    //绘制连线
    private void drawConnectingLines(Canvas canvas) {
        //绘制轨迹
        path.reset();
        // The path follows nodes in selection order, and a leg to the finger is added only while
        // touchX and touchY are both positive.
        if (selected.size() > 0) {

            for (int i = 0; i < selected.size(); i++) {
                int index = selected.get(i);

                if (i == 0) {
                    path.moveTo(nodes[index].getCenterX(), nodes[index].getCenterY());
                } else {
                    path.lineTo(nodes[index].getCenterX(), nodes[index].getCenterY());
                }
            }

            if (touchX > 0 && touchY > 0) {
                path.lineTo(touchX, touchY);
            }

            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (isTouch) {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // Every node whose hit circle contains the point is marked; the contains
                        // check keeps each digit unique, and a swipe that passes a node without
                        // entering its circle does not add it.
                        for (int i = 0; i < nodes.length; i++) {
                            if (nodes[i].isInsideRadius(touchX, touchY)) {
                                nodes[i].setEnabled(true);
                                if (!selected.contains(nodes[i].getSortOrder()))
                                    selected.add(nodes[i].getSortOrder());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isTouch) {
                        // Zeroing the position removes the line to the finger; touchEnabled goes
                        // false so no new trace can start until a reset task runs.
                        touchX = touchY = 0;
                        touchEnabled = false;

                        StringBuffer passGesture = new StringBuffer();
                        // Indices become 1-based digits in trace order: selecting indices 0, 4, 8
                        // yields "159", and an empty trace yields an empty string.
                        for (int i = 0; i < selected.size(); i++) {
                            int index = selected.get(i);
                            int num = index + 1;
                            passGesture.append(num);
                        }

                        if (gestureListener != null) {
                            gestureListener.OnGestureFinish(passGesture.toString());
                        }

                        // With autoClear off, the view stays locked until reset() or setPassword
                        // is called.
                        if (autoClear) {
                            scheduleReset();
                        }

                    }
                    break;
            }
            if (isTouch) {
                invalidate();
            }
        }
        // Returning true for every event, even when disabled, keeps this view receiving the rest
        // of the gesture.
        return true;
    }


    private void scheduleReset() {
        // The task runs on the Timer's thread after 500 ms, hence postInvalidate rather than
        // invalidate; each call creates a new Timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                touchX = touchY = 0;
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i].setEnabled(false);
                }
                selected.clear();
                path.reset();
                touchEnabled = true;

                postInvalidate();
            }

        }, 500);
    }

    public void setPassword(final String password) {
        // Passwords of three or fewer characters after trimming are ignored and leave the current
        // state untouched.
        if (password.trim().length() <= 3) {
            return;
        } else {
            timer = new Timer();
            timer.schedule(new TimerTask() {


                @Override
                public void run() {
                    touchX = touchY = 0;
                    for (int i = 0; i < nodes.length; i++) {
                        nodes[i].setEnabled(false);
                    }
                    selected.clear();
                    path.reset();
                    touchEnabled = true;
                    int num = 0;
                    for (int i = 0; i < password.length(); i++) {
                        // Each character is read as one digit; a 0 is drawn on the node for digit
                        // 1, and a non-digit character makes parseInt throw inside the task.
                        num = Integer.parseInt(password.substring(i, i + 1));
                        num = num == 0 ? 1 : num;

                        // Every digit but the last gets an arrow angle toward the next digit,
                        // computed from the raw digits: for "1235" the node for digit 1 gets 0,
                        // digit 2 gets 0, digit 3 gets 135 and digit 5 none.
                        if (i < password.length() - 1) {
                            nodes[num - 1].setIndex(getArrowAngle(Integer.parseInt(password.substring(i, i + 1)), Integer.parseInt(password.substring(i + 1, i + 2))));
                        }
                        nodes[num - 1].setEnabled(true);
                        selected.add(num - 1);
                    }
                    postInvalidate();
                }

            }, 500);
        }

    }

    public void reset() {
        scheduleReset();
    }


    public void setIsTouch(boolean touch) {
        isTouch = touch;
    }


    public interface OnGestureFinishListener {
        void OnGestureFinish(String password);
    }

    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    /**
     * Returns the screen angle in degrees, clockwise from pointing right, from digit key toward
     * digit value on the 1-9 grid; the 1 to 2 case being 0 means the unrotated icon points right.
     * For example 5 to 9 gives 45 (down-right) and 4 to 1 gives 270 (up). Pairs not listed take
     * the final else value, or 0 for keys 7 and 8 which have no else, and any key outside 1-9 also
     * gives 0.
     */
    private int getArrowAngle(int key, int value) {
        int mNum = 0;
        switch (key) {
            case 1:
                if (value == 2) {
                    mNum = 0;
                } else if (value == 5) {
                    mNum = 45;
                } else {
                    mNum = 90;
                }
                break;
            case 2:
                if (value == 1) {
                    mNum = 180;
                } else if (value == 3) {
                    mNum = 0;
                } else if (value == 6) {
                    mNum = 45;
                } else if (value == 5) {
                    mNum = 90;
                } else {
                    mNum = 135;
                }
                break;
            case 3:
                if (value == 6) {
                    mNum = 90;
                } else if (value == 5) {
                    mNum = 135;
                } else {
                    mNum = 180;
                }
                break;
            case 4:
                if (value == 1) {
                    mNum = 270;
                } else if (value == 2) {
                    mNum = 315;
                } else if (value == 5) {
                    mNum = 0;
                } else if (value == 8) {
                    mNum = 45;
                } else {
                    mNum = 90;
                }
                break;
            case 5:
                if (value == 1) {
                    mNum = 225;
                } else if (value == 2) {
                    mNum = 270;
                } else if (value == 3) {
                    mNum = 315;
                } else if (value == 4) {
                    mNum = 180;
                } else if (value == 6) {
                    mNum = 0;
                } else if (value == 9) {
                    mNum = 45;
                } else if (value == 8) {
                    mNum = 90;
                } else {
                    mNum = 135;
                }
                break;
            case 6:
                if (value == 5) {
                    mNum = 180;
                } else if (value == 2) {
                    mNum = 225;
                } else if (value == 3) {
                    mNum = 270;
                } else if (value == 9) {
                    mNum = 90;
                } else {
                    mNum = 135;
                }
                break;
            case 7:
                if (value == 4) {
                    mNum = 270;
                } else if (value == 5) {
                    mNum = 315;
                }
                break;
            case 8:
                if (value == 7) {
                    mNum = 180;
                } else if (value == 4) {
                    mNum = 225;
                } else if (value == 5) {
                    mNum = 270;
                } else if (value == 6) {
                    mNum = 315;
                }
                break;
            case 9:
                if (value == 8) {
                    mNum = 180;
                } else if (value == 5) {
                    mNum = 225;
                } else {
                    mNum = 270;
                }
                break;
        }
        return mNum;
    }
}
