/*
 * Binds a list of course subjects into rows, each with a title, a nested list of the subject's
 * points and a vertical progress seek bar. For every row that has points, setupNestedList builds a
 * new DirItemAdapter. Point clicks from that inner adapter are forwarded to this adapter's
 * OnItemClickListener, together with the parent row index read from the nested list's tag. Each
 * setter stores its value and calls notifyDataSetChanged so visible rows are rebound. The click
 * listener is attached to a nested adapter only if it is non-null when that row is bound, so set
 * it before the rows bind.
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
import com.norroza.online.edu.api.bean.response.Course;
import com.norroza.online.edu.widget.VerticalSeek;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import unnamed.DensityUtil;

/**
 * desc   : 目录Tree
 */
public class DirAdapter extends RecyclerView.Adapter {

    /**
     * Used to build each nested list's layout manager and to convert the seek bar's per-point
     * height from dp to pixels.
     */
    private Context context;
    private ArrayList<Course.SubjectDTOListBean> subjects;
    /**
     * Stays null until setOnItemClickListener; while it is null, newly bound nested lists get no
     * point-click callback.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * True keeps DirItemAdapter's default row layout; false makes setupNestedList pass
     * item_dir_item2 instead.
     */
    private boolean useDefaultLayout = true;
    /**
     * One value shared by every row's seek bar; it is 0 until setProgressNodeNum is called.
     */
    private int progressNodeNum = 0;
    /**
     * Starts as GONE so seek bars stay hidden until setProgressNodeNum switches this to VISIBLE.
     */
    private int seekVisibility = View.GONE;
    /**
     * -1 is the marker for "use item_dir"; any other value is inflated as the row layout.
     */
    private int itemLayoutRes = -1;
    /**
     * Passed to each nested adapter's setLockMode, so it decides whether lock icons and join
     * checks apply.
     */
    private boolean showLockState = true;
    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list reference itself is stored, so later changes to it show after a notify call.
     */
    public DirAdapter(ArrayList<Course.SubjectDTOListBean> courses, Context context) {
        this.subjects = courses;
        this.context = context;
    }

    @NotNull
    @Override
    @NonNull
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, which must contain tvText, rvDir
        // and cvSeek.
        if (itemLayoutRes == -1)
            return new SubjectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dir, parent, false));
        else
            return new SubjectViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SubjectViewHolder.
        SubjectViewHolder subjectHolder = (SubjectViewHolder) holder;
        Course.SubjectDTOListBean dir = subjects.get(position);
        subjectHolder.itemView.setTag(position); // 设置tag分别在点击事件中获取
        // onPointClicked reads this tag to report which subject row a point belongs to; rebinding
        // keeps it current after recycling.
        subjectHolder.subPointList.setTag(position);
        subjectHolder.titleView.setText(dir.getName());
        subjectHolder.itemView.setSelected(dir.isSelect());
        // A subject with a null or empty point list gets no nested list; the seek bar is not
        // touched on this path.
        if (dir.getSubjectPointList() == null || dir.getSubjectPointList().isEmpty()) {
            subjectHolder.subPointList.setVisibility(View.GONE);
        } else {
            // A new nested adapter is created on every bind, so the current settings are read
            // again each time.
            setupNestedList(dir, subjectHolder.subPointList);
            ViewGroup.LayoutParams layoutParams = subjectHolder.progressSeek.getLayoutParams();
            // The seek bar is 45dp per point so its nodes line up with the nested rows. For
            // example, 3 points give 3 × dp2px(45).
            layoutParams.height = DensityUtil.dp2px(context, 45.0F) * dir.getSubjectPointList().size();
            subjectHolder.progressSeek.setLayoutParams(layoutParams);
            // Every row shares the same progress value, while the node count comes from that row's
            // own points: a row with 4 points gets 4 nodes.
            subjectHolder.progressSeek.setVisibility(seekVisibility);
            subjectHolder.progressSeek.setProgressNodeNum(progressNodeNum);
            subjectHolder.progressSeek.setNodeNum(dir.getSubjectPointList().size());
        }
    }

    /**
     * 设置子项适配器
     * @param subject
     * @param rl
     */
    private void setupNestedList(Course.SubjectDTOListBean subject, RecyclerView rl) {
        // This is needed because a recycled holder may have been hidden by an earlier bind of a
        // subject with no points.
        rl.setVisibility(View.VISIBLE);
        rl.setLayoutManager(new LinearLayoutManager(context));
        DirItemAdapter itemAdapter;
        // Both constructors take the same subject; only the row layout differs.
        if (useDefaultLayout)
            itemAdapter = new DirItemAdapter(subject, context);
        else
            itemAdapter = new DirItemAdapter(subject, context, R.layout.item_dir_item2);
        // Lock mode is set before setAdapter, so the first layout pass already uses it.
        itemAdapter.setLockMode(showLockState);
        if (itemClickListener != null) {
            // The lambda captures this row's nested list, so the tag read later gives the parent
            // index that is current at click time.
            itemAdapter.setOnItemClickListener((position, item) -> {
                onPointClicked(rl, position, item);
            });
        }
        rl.setAdapter(itemAdapter);
    }

    /**
     * 小节项点击事件
     *
     * @param rl       小节父级项
     * @param position 小节项位置
     * @param item     小节项
     */
    private void onPointClicked(RecyclerView rl, int position, Course.SubjectDTOListBean.SubjectPointListBean item) {
        // Only reached through the callback from setupNestedList; the Integer cast relies on the
        // tag set in onBindViewHolder.
        itemClickListener.onItemClicked((Integer) rl.getTag(), position, item);
    }

    @Override
    public int getItemCount() {
        // No null check here, so the list passed to the constructor must be non-null.
        return subjects.size();
    }

    /**
     * This also reveals every seek bar, and no setter in this class hides them again.
     */
    public void setProgressNodeNum(int progressNodeNum) {
        this.progressNodeNum = progressNodeNum;
        this.seekVisibility = View.VISIBLE;
        notifyDataSetChanged();
    }

    /**
     * Only onCreateViewHolder reads this, so it applies to holders created after the change.
     */
    public void setItemLayoutRes(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
        notifyDataSetChanged();
    }

    public void setUseDefaultLayout(boolean useDefaultLayout) {
        this.useDefaultLayout = useDefaultLayout;
        notifyDataSetChanged();
    }

    public void setShowLockState(boolean showLockState) {
        this.showLockState = showLockState;
        notifyDataSetChanged();
    }

    /**
     * All three ids are looked up once per holder; a custom itemLayoutRes must provide the same
     * ids.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView subPointList;
        VerticalSeek progressSeek;

        SubjectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvText);
            subPointList = itemView.findViewById(R.id.rvDir);
            progressSeek = itemView.findViewById(R.id.cvSeek);
        }
    }


    /**
     * parentPosition indexes the subject list, and position indexes that subject's point list.
     */
    public interface OnItemClickListener {
        void onItemClicked(int parentPosition, int position, Course.SubjectDTOListBean.SubjectPointListBean item);
    }
}
