/*
 * Shows a list of SpinnerSchoolBean entries as single text rows inflated from
 * base_txt_center_item, one label per row. Each bind reads the bean's label and selected flag at
 * that moment. Callers change the list or a bean's selection, then call setSchools or one of the
 * style setters, which rebinds every row through notifyDataSetChanged. Optional styling state is
 * kept in two fields that every bind reads: a background resource, and a right-hand icon for
 * selected rows. Row taps are reported to the registered OnSchoolClickListener by position only,
 * so the listener must look up the bean itself.
 */
package com.norroza.online.edu.common.adapter.change_class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import unnamed.TextStyleUtils;

/**
 * 弹窗学校的适配器
 */
public class PopSchoolsAdapter extends RecyclerView.Adapter {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Delegates to buildViewHolder so the typed holder is created in one place; viewType is
        // ignored because all rows share one layout.
        return buildViewHolder(parent, viewType);
    }

    /**
     * Held by reference; edits made by the caller through their own reference appear on screen
     * only after a notify call.
     */
    private ArrayList<SpinnerSchoolBean> schools;
    private Context context;
    private OnSchoolClickListener itemClickListener = null;
    /**
     * 0 means no selection icon, and bindItem then leaves the label's right drawable untouched.
     */
    private int selectedDrawableId = 0;
    /**
     * -1 means no custom background; any other value is applied as a drawable resource id and also
     * centres the text.
     */
    private int backgroundResId = -1;

    public PopSchoolsAdapter(ArrayList<SpinnerSchoolBean> schools, Context context) {
        this.schools = schools;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because buildViewHolder is the only place holders are created.
        bindItem((SchoolViewHolder) holder, position);
    }


    public void setOnItemClickListener(OnSchoolClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSchools(ArrayList<SpinnerSchoolBean> schools) {
        this.schools = schools;
        notifyDataSetChanged();
    }

    @NonNull
    public SchoolViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_txt_center_item, parent, false);
        return new SchoolViewHolder(view);
    }

    public void bindItem(@NotNull SchoolViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Stores the bound position on the row view so it can be read back from the view later.
        holder.itemView.setTag(position);
        holder.labelView.setText(schools.get(position).getLabel());
        // With a background set, the label is centred both ways; without one, it is only centred
        // vertically.
        if (backgroundResId != -1) {
            holder.labelView.setBackgroundResource(backgroundResId);
            holder.labelView.setGravity(Gravity.CENTER);
        } else {
            holder.labelView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // The icon is touched only when an id is configured. Selected rows get it and unselected
        // rows have it cleared, so recycled rows do not keep an icon from an earlier bean.
        if (selectedDrawableId != 0) {
            if (schools.get(position).isSelected()) {
                TextStyleUtils.setRightDrawable(holder.labelView, 1, context.getDrawable(selectedDrawableId));
            } else {
                TextStyleUtils.setRightDrawable(holder.labelView, 0, null);
            }
        }
        // Mirrors the bean's flag into the view's selected state, so state-based drawables or
        // colours in the layout follow the selection.
        holder.labelView.setSelected(schools.get(position).isSelected());
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is registered are dropped; the reported position is
                // the one captured at bind time.
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    /**
     * 设置选中时的图标
     *
     * @param selectedDrawable 图标资源id
     */
    public void setSelectedDrawableId(int selectedDrawable) {
        // Rebinds all rows so existing rows pick up or drop the icon.
        selectedDrawableId = selectedDrawable;
        notifyDataSetChanged();
    }

    /**
     * 设置条目的背景
     *
     * @param background 背景资源id
     */
    public void setBackgroundResId(int background) {
        backgroundResId = background;
        notifyDataSetChanged();
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        SchoolViewHolder(@NonNull View itemView) {
            super(itemView);
            // The label is the tv_text view of base_txt_center_item; all text, background, icon
            // and click handling in bindItem goes through it.
            labelView = itemView.findViewById(R.id.tv_text);
        }
    }

    public interface OnSchoolClickListener {
        void onItemClicked(int position);
    }
}
