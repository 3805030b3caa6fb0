/*
 * Collapsible section that shows a description line and a list of child views, with a toggle text
 * that expands or folds the list. Children are kept in a list and re-added to the content layout
 * on each addChildView, showList and expand, so that list decides what is displayed. The toggle's
 * selected state records whether the section is expanded, and showList swaps the empty placeholder
 * for the content.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norroza.online.edu.R;

import java.util.ArrayList;

/**
 * 父布局包含（展开，折叠）
 */
public class AttendanceRecordFatherView extends RelativeLayout {
    public static String TAG = AttendanceRecordFatherView.class.getSimpleName();
    private Context context;
    private TextView toggleText;
    private TextView descText;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    /**
     * Holds children in insertion order; they are re-added from here on every refresh.
     */
    private ArrayList<View> children= new ArrayList<>();

    public AttendanceRecordFatherView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public AttendanceRecordFatherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public AttendanceRecordFatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    private void initView() {
        View view= LayoutInflater.from(context).inflate(R.layout.record_father_layout,this,true);
        contentLayout=view.findViewById(R.id.contentLayout);
        emptyLayout=view.findViewById(R.id.emptyLayout);
        toggleText=view.findViewById(R.id.toggleText);
        descText=view.findViewById(R.id.descText);
        toggleText.setOnClickListener(view1 -> {onToggleClick(view1);});
    }

    private void onToggleClick(View view1){
        // Selected means expanded, so a tap collapses the list and flips the label to expand.
        if(toggleText.isSelected()){
            contentLayout.setVisibility(GONE);
            toggleText.setText(context.getText(R.string.展开));
            toggleText.setSelected(false);
        }else{
            contentLayout.setVisibility(VISIBLE);
            toggleText.setText(context.getText(R.string.折叠));
            toggleText.setSelected(true);
            // Rebuilds on expand so children added while collapsed appear.
            refreshChildren();
        }

    }

    public void addChildView(View view){
        children.add(view);
        refreshChildren();
    }

    public void setDesc(String desc){
        // A description "Leave" becomes "------------Leave------------".
        descText.setText(String.format("------------%s------------", desc));
    }

    public void showList() {
        // Hides the empty placeholder; until this is called the placeholder stays visible.
        emptyLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        refreshChildren();
    }

    private void refreshChildren() {
        // Clearing first keeps each child attached only once, since adding a view that already has
        // a parent throws IllegalStateException.
        contentLayout.removeAllViews();
        int position=0;
        for (View child:children) {
            contentLayout.addView(child,position);
            position++;
        }
    }
}
