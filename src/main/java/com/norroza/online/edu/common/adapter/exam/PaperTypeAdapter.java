/*
 * Renders a paper's question-type sections, each row showing "order title" above an inner
 * RecyclerView. A section with child sections gets a nested PaperTypeAdapter in a vertical list,
 * which recurses for deeper children. A section with only questions gets an ExamTestCardAdapter in
 * a five-column grid. The focusId set on the outer adapter is handed to every nested adapter and
 * card grid it builds, so one question id is shared down the whole tree. Taps on a question card
 * bubble up through each level's OnPaperTypeClickListener to the listener on the outermost
 * adapter.
 */
package com.norroza.online.edu.common.adapter.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ExamObj;
import com.norroza.online.edu.api.bean.response.SingleQues;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 用于显示试卷类型的适配器
 */
public class PaperTypeAdapter extends RecyclerView.Adapter {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Held by reference; each element may carry its own children, which become a separate
     * PaperTypeAdapter when bound.
     */
    private ArrayList<ExamObj.PaperQuestionTypeBean> items;
    private Context context;
    private OnPaperTypeClickListener itemClickListener = null;

    public PaperTypeAdapter(ArrayList<ExamObj.PaperQuestionTypeBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        bindItem((PaperTypeViewHolder) holder, position);
    }


    public void setOnItemClickListener(OnPaperTypeClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * -1 selects the default item_exam_card layout. Any other value is inflated instead and must
     * contain tv_paper_type_name and rv_paper_type for the holder to find its views.
     */
    private int layoutResId = -1;

    @NonNull
    public PaperTypeViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutResId == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_card, parent, false);
            return new PaperTypeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new PaperTypeViewHolder(view);
        }
    }

    public void bindItem(@NotNull PaperTypeViewHolder holder, int position) {
        ExamObj.PaperQuestionTypeBean bean = items.get(position);
        holder.itemView.setTag(position);
        // Joins order and title with one space, e.g. order "1." and title "Single choice" give "1.
        // Single choice".
        holder.titleView.setText(String.format("%s %s", bean.getOrder(), bean.getTitle()));
        // Children take precedence: a section with both children and questions shows only the
        // nested sections. If neither list has entries, the inner RecyclerView is left as it was.
        if (bean.getChild() != null && !bean.getChild().isEmpty()) {
            buildNestedList(bean.getChild(), context, holder.cardList);
        } else if (bean.getTpaperQuestionList() != null && !bean.getTpaperQuestionList().isEmpty()) {
            buildCardGrid(bean.getTpaperQuestionList(), holder.cardList, context);
        }
    }

    /**
     * 创建卡片网格列表
     *
     * @param items   数据集
     * @param view    待展示该列表的视图
     * @param context 上下文环境
     */
    private void buildCardGrid(ArrayList<SingleQues> items, RecyclerView view, Context context) {
        // A fresh card adapter is built on every bind, so the grid reflects the current question
        // list and focusId each time the row is rebound.
        ExamTestCardAdapter adapter = new ExamTestCardAdapter(items);
        adapter.setFocus(focusId);
        adapter.setOnItemClickListener(new ExamTestCardAdapter.TestCardItemClickListener() {
            @Override
            public void onItemClicked(int position, @NotNull SingleQues item) {
                if (itemClickListener != null) {
                    // Only the position inside this grid and the question reach the outer
                    // listener; the first two arguments are always 0 here.
                    itemClickListener.onItemClicked(0, 0, position, item);
                }
            }
        });
        // Lays the question cards out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
    }

    /**
     * 创建嵌套的列表
     *
     * @param items   数据集
     * @param context 上下文环境
     * @param view    待显示列表的视图
     */
    private void buildNestedList(ArrayList<ExamObj.PaperQuestionTypeBean> items, Context context, RecyclerView view) {
        // Recursion point: the child adapter runs this same bindItem logic for its own sections,
        // sharing the Context and the focus.
        PaperTypeAdapter adapter = new PaperTypeAdapter(items, context);
        adapter.setFocusId(focusId);
        adapter.setOnItemClickListener(new OnPaperTypeClickListener() {
            @Override
            public void onItemClicked(int firstPosition, int typePosition, int position, SingleQues question) {
                if (itemClickListener != null) {
                    // Only the question is forwarded upward, and the child level's positions are
                    // replaced with 0. Listeners above a nested level must therefore identify the
                    // tapped card from the SingleQues, not from the indices.
                    itemClickListener.onItemClicked(0, 0, 0, question);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Boxed Long; -1 is passed down to nested adapters and card grids until setFocusId stores
     * another id.
     */
    private Long focusId = -1L;

    public void setFocusId(Long focusId) {
        // Rebinding every row rebuilds each nested adapter and card grid, so the new focus reaches
        // all levels.
        this.focusId = focusId;
        notifyDataSetChanged();
    }

    class PaperTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView cardList;

        PaperTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_paper_type_name);
            cardList = itemView.findViewById(R.id.rv_paper_type);
        }
    }

    public interface OnPaperTypeClickListener {
        void onItemClicked(int bigPos, int mediumPos, int position, SingleQues question);
    }

}
