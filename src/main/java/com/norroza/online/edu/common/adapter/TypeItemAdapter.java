/*
 * Renders a list of top-level categories, each row showing the category name and, inside a flow
 * layout, one tappable label per child category. Taps reach the single registered
 * OnItemClickListener by two routes. A tap on the row title is forwarded only for categories
 * without children, with the row position as the id. A tap on a child label goes through the
 * shared clickListener, with the parent category's id and the child Labels read from the view's
 * tag. Register the listener before rows with childless categories can be tapped.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.Labels;
import com.norroza.online.edu.widget.AutoFlowLayout;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import unnamed.DensityUtil;

/**
 * 一级分类
 *
 */
public class TypeItemAdapter extends RecyclerView.Adapter<TypeItemAdapter.TypeViewHolder> {

    private List<Labels> labels;
    private Context context;
    private OnItemClickListener onItemClickListener = null;
    /**
     * One listener instance is shared by every child label view, and it knows which child was
     * tapped only through each view's tag.
     */
    private View.OnClickListener clickListener = this::onLabelClicked;

    public TypeItemAdapter(List<Labels> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NotNull TypeViewHolder viewHolder, int i) {
        Labels labels1 = labels.get(i);
        viewHolder.itemView.setTag(i);
        viewHolder.titleView.setText(labels1.getName());
        // The title's view id doubles as the row position that dispatchLeafClick passes to the
        // listener.
        viewHolder.titleView.setId(i);
        viewHolder.titleView.setOnClickListener(view -> dispatchLeafClick(labels1, view));
        // The flow layout is cleared first; child labels are added only when the child list is
        // non-empty.
        viewHolder.labelLayout.removeAllViews();
        if (labels1.getChildCategoryList() != null && !labels1.getChildCategoryList().isEmpty()) {
            viewHolder.labelLayout.setTag(i);
            addChildLabels(labels1, viewHolder.labelLayout);
        }
    }

    private void dispatchLeafClick(Labels labels, View view) {
        // A category with children acts only as a heading and its title tap does nothing, so only
        // childless categories are reported, for example position 3 with its own Labels.
        if (labels.getChildCategoryList() == null || labels.getChildCategoryList().isEmpty()) {
            onItemClickListener.onItemClicked(view.getId(), labels);
        }
    }

    private void addChildLabels(Labels labels, AutoFlowLayout labelLayout) {
        for (Labels label : Objects.requireNonNull(labels.getChildCategoryList())) {
            TextView textView = new TextView(context);
            textView.setText(label.getName());
            // Every child label gets the parent category's id rather than its own, so
            // onLabelClicked reports the parent id paired with the child object.
            textView.setId(labels.getId());
            textView.setTag(label);
            textView.setOnClickListener(clickListener);
            textView.setBackgroundResource(R.drawable.label_click_result);
            textView.setTextColor(ContextCompat.getColorStateList(context, R.color.pop_test_card_color));
            textView.setTextSize(12);
            // Horizontal padding is 14dp and vertical padding is 7dp, converted to pixels for the
            // current screen density.
            int p1 = DensityUtil.dp2px(context, 14);
            int p2 = DensityUtil.dp2px(context, 7);
            textView.setPadding(p1, p2, p1, p2);
            labelLayout.addView(textView);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    private void onLabelClicked(View view) {
        if (onItemClickListener != null) {
            // The cast holds because every view wired to clickListener carries a Labels tag, set
            // in addChildLabels.
            onItemClickListener.onItemClicked(view.getId(), (Labels) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, Labels labels);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        AutoFlowLayout labelLayout;

        TypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.btn_type);
            labelLayout = itemView.findViewById(R.id.atv_type);
        }
    }
}
