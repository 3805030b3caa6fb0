/*
 * Binds a list of TypeBean entries into popup rows that each hold a title and a nested
 * RecyclerView. Each row stores its position in its tag and gets the adapter's shared view click
 * listener. Entries with a non-empty item list have a vertical LinearLayoutManager set on their
 * nested list. A null type list is treated as empty.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.TypeBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * desc ： Tree弹窗
 */
public class DirPopAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A null list counts as zero rows, so nothing is bound until it holds entries.
     */
    private List<TypeBean> types;
    private PopItemListener itemSelectListener;
    private View.OnClickListener viewClickListener;

    public void setOnItemClickListener(PopItemListener listener) {
        this.itemSelectListener = listener;
    }

    @NotNull
    @Override
    @NonNull
    public PopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_dir, parent, false));
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        PopViewHolder popHolder = (PopViewHolder) holder;
        TypeBean type = types.get(position);
        // The tag gives the shared click listener the row position.
        popHolder.itemView.setTag(position);
        popHolder.itemView.setOnClickListener(viewClickListener);
        popHolder.titleView.setText(type.getName());
        // Rows whose items are null or empty leave their nested list as it is.
        if (type.getItems() != null && !type.getItems().isEmpty()) {
            setupSubList(type, popHolder.subList);
        }
    }

    /**
     * 设置子项列表
     *
     * @param parent 父项
     * @param rl     子项列表
     */
    private void setupSubList(TypeBean parent, RecyclerView rl) {
        // Sets a vertical linear layout built from the adapter's context.
        rl.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never runs for it.
        return types == null ? 0 : types.size();
    }

    /**
     * Both views come from item_pop_dir through the ids tvText and rvDir.
     */
    class PopViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView subList;

        PopViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvText);
            subList = itemView.findViewById(R.id.rvDir);
        }
    }


    public interface PopItemListener {
    }
}
