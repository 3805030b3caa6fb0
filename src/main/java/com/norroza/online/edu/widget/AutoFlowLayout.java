/*
 * Flow layout that places children left to right and wraps to a new row when the next child would
 * pass the right padding edge, with horizontal and vertical spacing from attributes. onMeasure
 * runs the wrapping to sum row widths and heights into its own size, and onLayout repeats it to
 * position each child. The generateLayoutParams overrides give every child MarginLayoutParams,
 * which the casts in both passes rely on.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norroza.online.edu.R;

public class AutoFlowLayout extends ViewGroup {
    //子View水平间距
    private float horizontalSpacing = 5f;
    //子View竖直间距
    protected float verticalSpacing = 5f;
    private Context context;

    public AutoFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AutoFlowLayout);
        // Attribute slots 0 and 1 of the styleable; each falls back to 3 when unset, replacing the
        // field initial value.
        horizontalSpacing = t.getDimension(0, 3f);
        verticalSpacing = t.getDimension(1, 3f);
        //回收TypedArray
        t.recycle();
    }

    public AutoFlowLayout(Context context) {
        // Delegates so attributes are parsed; null attrs yields the fallback spacings.
        this(context, null, 0);
        this.context=context;
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //尺寸
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //子View个数
        int childCount = getChildCount();
        //保存测量尺寸
        int height = 0, width = 0, lineWidth = 0, lineHeight = 0, dx = 0;
        // Example with 100 px available, spacing 5 and three children 40 px wide: the first gives
        // line width 40, the second 40+40+5=85, the third would reach 130 and wraps, so width is
        // 85 and height is two row heights plus 5.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close out the open row, or its height would be
                // dropped.
                if (i == childCount - 1) {
                    height += lineHeight;
                    width = Math.max(width, lineWidth);
                }
            } else {
                // Measures with margins and no space used, so each child is measured against the
                // full spec.
                measureChildWithMargins(child, widthMeasureSpec, 0,
                        heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                // dx counts children already in the row, so spacing is added only between
                // neighbours, never before the first.
                if (lineWidth + childWidth + (dx > 0 ? horizontalSpacing : 0) >
                        widthSize - getPaddingLeft() - getPaddingRight()) {
                    //换行
                    width = Math.max(width, lineWidth);
                    // verticalSpacing is a float; the compound assignment truncates the sum back
                    // to int.
                    height += lineHeight + verticalSpacing;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                    dx = 0;
                } else {
                    lineWidth += childWidth + (dx > 0 ? horizontalSpacing : 0);
                    lineHeight = Math.max(lineHeight, childHeight);
                }
                // The last visible child closes the final row into width and height.
                if (i == childCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                dx++;
            }
        }
        //设置尺寸
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //ViewGroup的宽度
        int width = r - l;
        //Left点坐标
        int left = getPaddingLeft();
        //Top点坐标
        int top = getPaddingTop();
        //子View个数
        int childCount = getChildCount();
        // lineHeight tracks the tallest child in the current row, including margins.
        int lineHeight = 0, dx = 0, childHeight;
        MarginLayoutParams lp;
        int tmpWidth;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                lp = (MarginLayoutParams) child.getLayoutParams();
                tmpWidth = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
                // Wraps when the child's full width would cross the right padding, measured from
                // the layout's own width.
                if (left + tmpWidth + getPaddingRight() > width) {
                    top += lineHeight + verticalSpacing;
                    lineHeight = 0;
                    left = getPaddingLeft();
                    dx = 0;
                }
                // Margins offset the child inside its slot.
                child.layout(left + lp.leftMargin, top + lp.topMargin,
                        left + lp.leftMargin + child.getMeasuredWidth(),
                        top + lp.topMargin + child.getMeasuredHeight());
                left += tmpWidth;
                childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
                if (dx != childCount - 1) {
                    left += horizontalSpacing;
                }
                lineHeight = Math.max(lineHeight, childHeight);
                dx++;
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Uses the stored context so margins declared in layout XML are read.
        return new MarginLayoutParams(context, attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default used when a child is added without params.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts foreign params so the MarginLayoutParams casts in measure and layout hold.
        return new MarginLayoutParams(p);
    }
}
