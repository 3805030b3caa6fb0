/*
 * Lists SpinnerSchoolBean entries as one-line text rows inflated from base_txt_center_item, one
 * per bean. Binding sets the label, chooses centred or vertically centred gravity depending on
 * whether a background id is stored, and copies the bean's selected flag onto the view. Taps are
 * passed on by row position to an OnPopSchoolClickListener. View creation and binding go through
 * the typed buildViewHolder and bindItem, which the RecyclerView callbacks delegate to.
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

public class PopSchoolAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Initialised empty, so the list shows no rows until this list holds entries.
     */
    private ArrayList<SpinnerSchoolBean> items = new ArrayList<>();
    private OnPopSchoolClickListener itemClickListener;
    private int selectedDrawableId;
    private int backgroundResId;

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from buildViewHolder, so the cast to PopSchoolViewHolder holds.
        bindItem((PopSchoolViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnPopSchoolClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    public PopSchoolViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_txt_center_item, parent, false);
        return new PopSchoolViewHolder(view);
    }

    public void bindItem(@NotNull PopSchoolViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.labelView.setText(items.get(position).getLabel());
        // A stored background id other than -1 is set on the label together with full centring;
        // otherwise only vertical centring is applied.
        if (backgroundResId != -1) {
            holder.labelView.setBackgroundResource(backgroundResId);
            holder.labelView.setGravity(Gravity.CENTER);
        } else {
            holder.labelView.setGravity(Gravity.CENTER_VERTICAL);
        }
        // With a non-zero icon id, selected beans show the icon on the right and others have it
        // removed, because recycled rows would otherwise keep the old icon.
        if (selectedDrawableId != 0) {
            if (items.get(position).isSelected()) {
                TextStyleUtils.setRightDrawable(holder.labelView, 1, context.getDrawable(selectedDrawableId));
            } else {
                TextStyleUtils.setRightDrawable(holder.labelView, 0, null);
            }
        }
        // Copies the bean's flag into the view's selected state, which drives any state-based
        // styling in the row layout.
        holder.labelView.setSelected(items.get(position).isSelected());
        // The lambda captures the position at bind time and does nothing when no listener has been
        // registered.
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

    class PopSchoolViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        PopSchoolViewHolder(@NonNull View v) {
            super(v);
            labelView = v.findViewById(R.id.tv_text);
        }
    }

    public interface OnPopSchoolClickListener {
        void onItemSelected(int position);
    }
}
