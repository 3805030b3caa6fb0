/*
 * Shows question-and-answer entries as a list of rows, each holding only a title inflated from
 * item_qa_child. RecyclerView calls onCreateViewHolder and onBindViewHolder, and these pass the
 * work to the public createItemViewHolder and bindViewHolder. Binding reads items by position, so
 * the list must stay in step with what getItemCount reports. A tap on a row's title sends that
 * row's position to the listener set through setOnItemClickListener, and does nothing while no
 * listener is set.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ResQAContent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QAItemAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by reference in the constructor, so the caller's later changes to the list show
     * after a notify call.
     */
    private List<ResQAContent.QAContentBean> items;
    private Context context;
    private OnItemClickListener listener = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClicked((Integer) view.getTag());
            }
        }
    };

    public QAItemAdapter(List<ResQAContent.QAContentBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder instances.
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
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa_child, parent, false));
    }

    public void bindViewHolder(@NotNull ItemViewHolder holder, int position) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        ResQAContent.QAContentBean content = items.get(position);
        holder.itemView.setTag(position);
        holder.titleView.setText(content.getTitle());

        // A new listener is made on each bind and keeps that bind's position, so tapping the title
        // bound at position 2 calls onItemClicked(2).
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ItemViewHolder(View item) {
            super(item);
            titleView = item.findViewById(R.id.tvQATitle);
        }
    }

    /**
     * pos is the adapter position the tapped row was bound with.
     */
    public interface OnItemClickListener {
        void onItemClicked(int pos);
    }
}
