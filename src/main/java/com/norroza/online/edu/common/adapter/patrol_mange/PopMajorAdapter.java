/*
 * Shows SpinnerSchoolBean labels as single text rows from base_txt_center_item and reports taps by
 * position to an OnMajorClickListener. Each bind sets the label text, its gravity and an optional
 * background. It then mirrors the bean's selected flag onto the view, optionally adding a
 * right-hand icon. All rows share one layout and one holder type, so onCreateViewHolder and
 * onBindViewHolder simply delegate to the typed buildViewHolder and bindItem.
 */
package com.norroza.online.edu.common.adapter.patrol_mange;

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

public class PopMajorAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 while it holds no entries.
     */
    private ArrayList<SpinnerSchoolBean> items = new ArrayList<>();
    private OnMajorClickListener itemClickListener;
    private int selectedDrawableId;
    private int backgroundResId;

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because buildViewHolder is the only creator of holders for this adapter.
        bindItem((MajorViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnMajorClickListener l) {
        this.itemClickListener = l;
    }

    @NonNull
    public MajorViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_txt_center_item, parent, false);
        return new MajorViewHolder(view);
    }

    public void bindItem(@NotNull MajorViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.labelView.setText(items.get(position).getLabel());
        // Any value other than -1 is applied as the label background and centres the text; -1
        // keeps vertical centring only.
        if (backgroundResId != -1) {
            holder.labelView.setBackgroundResource(backgroundResId);
            holder.labelView.setGravity(Gravity.CENTER);
        } else {
            holder.labelView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // The icon is applied only when a non-zero drawable id is stored. Unselected rows have it
        // cleared, so a recycled view does not keep the icon of a previously selected bean.
        if (selectedDrawableId != 0) {
            if (items.get(position).isSelected()) {
                TextStyleUtils.setRightDrawable(holder.labelView, 1, context.getDrawable(selectedDrawableId));
            } else {
                TextStyleUtils.setRightDrawable(holder.labelView, 0, null);
            }
        }
        // Drives the view's selected state from the bean, so state-based styling in the layout
        // follows the selection.
        holder.labelView.setSelected(items.get(position).isSelected());
        // Reports the position captured at bind time; taps made while no listener is set are
        // ignored.
        holder.labelView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MajorViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        MajorViewHolder(@NonNull View v) {
            super(v);
            labelView = v.findViewById(R.id.tv_text);
        }
    }

    public interface OnMajorClickListener {
        void onItemSelected(int position);
    }
}
