/*
 * Shows question categories as rows, each with the category name and a flow layout of tappable
 * child-category chips built during binding. Binding clears the flow layout first, then adds one
 * TextView per child label when the category has any. A recycled holder therefore never keeps
 * chips from the row it showed before. Every chip shares one click listener, which reads the
 * parent category id from the chip's view id and the child label from its tag. It passes both to
 * the listener registered through setOnItemClickListener.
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
import com.norroza.online.edu.api.bean.response.QuesLabel;
import com.norroza.online.edu.widget.AutoFlowLayout;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import unnamed.DensityUtil;

public class QuesTypeItemAdapter extends RecyclerView.Adapter {

    private List<QuesLabel> labels;
    private Context context;
    private QuesTypeItemAdapter.OnItemClickListener listener = null;
    /**
     * Shared by all chips; addChildLabels puts the parent label's id into each chip's view id and
     * the child QuesLabel into its tag, and this listener reads both back.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClicked(view.getId(), (QuesLabel) view.getTag());
            }
        }
    };

    public QuesTypeItemAdapter(List<QuesLabel> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_type_item, parent, false));
    }

    public void bindViewHolder(@NotNull ItemViewHolder holder, int position) {
        QuesLabel label = labels.get(position);
        holder.itemView.setTag(position);
        holder.titleView.setText(label.getName());

        // Clearing must come before the child check, or a category with no children would still
        // show chips from a row this holder showed earlier.
        holder.childLayout.removeAllViews();
        // A null or empty child list leaves the flow layout empty.
        if (label.getChildCategoryList() != null && !label.getChildCategoryList().isEmpty()) {
            holder.childLayout.setTag(position);
            addChildLabels(label, holder.childLayout);
        }

    }

    private void addChildLabels(QuesLabel label, AutoFlowLayout childLayout) {
        // requireNonNull throws NullPointerException on a null list; bindViewHolder calls this
        // method only after checking that the list is non-null and non-empty.
        for (QuesLabel child : Objects.requireNonNull(label.getChildCategoryList())) {
            TextView childTextView = new TextView(context);
            childTextView.setText(child.getName());
            // Each chip carries the parent's id, so for a parent with id 5 and children A and B,
            // tapping B calls onItemClicked(5, B).
            childTextView.setId(label.getId());
            childTextView.setTag(child);
            childTextView.setTextSize(10);
            childTextView.setOnClickListener(clickListener);

            childTextView.setBackgroundResource(R.drawable.label_click_result);
            childTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.pop_test_card_color));

            // This later call sets the size the chip is drawn with, 12.
            childTextView.setTextSize(12);
            // Horizontal padding comes from 14 and vertical padding from 7, each passed through
            // DensityUtil.dp2px with the adapter's context.
            int padding = DensityUtil.dp2px(context, 14);
            int paddingVertical = DensityUtil.dp2px(context, 7);
            childTextView.setPadding(padding, paddingVertical, padding, paddingVertical);
            childLayout.addView(childTextView);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        AutoFlowLayout childLayout;

        ItemViewHolder(View item) {
            super(item);
            titleView = item.findViewById(R.id.btn_type);
            childLayout = item.findViewById(R.id.atv_type);
        }
    }

    /**
     * labelId is the parent category's id, taken from the chip's view id; label is the child that
     * was tapped.
     */
    public interface OnItemClickListener {
        void onItemClicked(int labelId, QuesLabel label);
    }
}
