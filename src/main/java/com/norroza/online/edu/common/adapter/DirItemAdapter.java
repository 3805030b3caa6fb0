/*
 * Lists the points of one subject. Each row shows the point's name, a free tag, an optional lock
 * icon, and enabled and selected states taken from the point. All rows share one click listener,
 * which reads the row position from the view tag. In lock mode a click is forwarded only when the
 * subject is free or joined; otherwise a toast is shown. isFree and isJoin are read from the
 * parent subject, so every row of one adapter gets the same lock result.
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
import com.norroza.online.edu.api.bean.response.Course;

import org.jetbrains.annotations.NotNull;

import unnamed.BitmapUtils;
import unnamed.ToastUtils;

public class DirItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Its point list supplies both the row count and each row's data, so it must be non-null.
     */
    private Course.SubjectDTOListBean subject;
    /**
     * With no listener set, row clicks do nothing.
     */
    private OnPointClickListener pointClickListener = null;
    /**
     * False by default, so the free tag is shown and lock icons are not changed until
     * setLockMode(true).
     */
    private boolean lockMode = false;
    /**
     * The row layout must contain tvText and tvFree for PointViewHolder.
     */
    private int layoutRes;


    public void setOnItemClickListener(OnPointClickListener listener) {
        this.pointClickListener = listener;
    }

    public DirItemAdapter(Course.SubjectDTOListBean subject, Context context) {
        this.subject = subject;
        this.context = context;
        layoutRes = R.layout.item_dir_item;
    }

    public DirItemAdapter(Course.SubjectDTOListBean subject, Context context, int layoutRes) {
        this.subject = subject;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @NotNull
    @Override
    @NonNull
    public PointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PointViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        PointViewHolder rootHolder = (PointViewHolder) holder;
        Course.SubjectDTOListBean.SubjectPointListBean point = subject.getSubjectPointList().get(position);
        // The shared click listener reads this tag to find which point was clicked.
        rootHolder.itemView.setTag(position);
        // One listener object serves all rows; the tag is what tells rows apart.
        rootHolder.itemView.setOnClickListener(itemClickListener);
        rootHolder.titleView.setText(point.getName());
        if (lockMode) { // 处理锁模式下 是否可售，是否可点
            // A free subject shows the tag and clears any end drawable, so no lock icon appears.
            if (subject.getIsFree() == 1) {
                rootHolder.freeTag.setVisibility(View.VISIBLE);
                rootHolder.titleView.setCompoundDrawables(null, null, null, null);
            } else {
                rootHolder.freeTag.setVisibility(View.GONE);
                // A joined but not free subject has no lock; otherwise the lock icon goes in the
                // end (right) slot. setCompoundDrawables uses the drawable's own bounds, so the
                // drawable passed here must already have bounds set.
                if (subject.getIsJoin() == 1)
                    rootHolder.titleView.setCompoundDrawables(null, null, null, null);
                else
                    rootHolder.titleView.setCompoundDrawables(null, null,
                            new BitmapUtils().getDrawableWithBounds(context, android.R.drawable.ic_lock_idle_lock), null);
            }

        } else {
            // Outside lock mode the free tag is always shown and the title drawables are left as
            // they are.
            rootHolder.freeTag.setVisibility(View.VISIBLE);
        }

        if (!point.getPointVideos().isEmpty())// 处理视频类型呈现效果
            rootHolder.titleView.setEnabled(!point.getPointVideos().get(0).isIsLearning());
        rootHolder.titleView.setSelected(point.isSelect());
    }

    /**
     * 点击事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, a click neither calls back nor shows a toast.
            if (pointClickListener != null) {
                if (lockMode) {// 处理锁模式
                    // Either flag is enough: isFree 0 with isJoin 1 still forwards the click.
                    if (subject.getIsFree() == 1 || subject.getIsJoin() == 1) // 免费或加入视频项设置回调，否则给提示语
                        pointClickListener.onPointItemClicked((Integer) v.getTag(), subject.getSubjectPointList().get((Integer) v.getTag()));
                    else
                        ToastUtils.showResToast(R.string.加入后可播放);
                } else
                    pointClickListener.onPointItemClicked((Integer) v.getTag(), subject.getSubjectPointList().get((Integer) v.getTag()));
            }
        }
    };

    @Override
    public int getItemCount() {
        return subject.getSubjectPointList().size();
    }

    class PointViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView freeTag;

        PointViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvText);
            freeTag = itemView.findViewById(R.id.tvFree);
        }
    }

    /**
     * DirAdapter calls this before setAdapter, so the notify here has no rows to rebind yet.
     */
    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
        notifyDataSetChanged();
    }

    /**
     * position indexes the subject's point list, and item is the point at that index.
     */
    public interface OnPointClickListener {
        void onPointItemClicked(int position, Course.SubjectDTOListBean.SubjectPointListBean item);
    }
}
