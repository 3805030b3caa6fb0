/*
 * Lists courses, each row showing the course name above a nested RecyclerView of its subjects
 * driven by a DirAdapter. The display options held here, namely expandable, selectable, dirLevel
 * and dirLayoutId, are copied into each nested DirAdapter when a row binds. Each of their setters
 * calls notifyDataSetChanged, so rows already shown rebind with the new value. A click on a
 * subject point inside a nested list is forwarded with the course position read from that list's
 * tag. The listener thus learns both which course and which point was tapped.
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

public class RootDirAdapter extends RecyclerView.Adapter {

    private ArrayList<Course> courses;
    private Context context;
    private OnSubjectPointClickListener listener = null;
    /**
     * expandable becomes DirAdapter's default-layout flag and selectable its lock-state flag.
     */
    private boolean expandable = true;
    private boolean selectable = false;
    private int dirLevel = 0;
    private int dirVisibility = View.GONE;
    /**
     * -1 means course rows use item_dir; any other value is inflated for course rows and is also
     * passed to each DirAdapter as its item layout.
     */
    private int dirLayoutId = -1;
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public RootDirAdapter(ArrayList<Course> courses, Context context) {
        this.courses = courses;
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

    public void setOnItemClickListener(OnSubjectPointClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (dirLayoutId == -1) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dir, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(dirLayoutId, parent, false));
        }
    }

    public void bindViewHolder(@NotNull ItemViewHolder holder, int position) {
        Course course = courses.get(position);
        holder.itemView.setTag(position);
        // dispatchPointClick reads this tag back as the course position, so it must be set on
        // every bind.
        holder.subjectList.setTag(position);
        holder.titleView.setText(course.getName());

        // The else branch matters for recycled holders whose nested list was made visible by an
        // earlier row.
        if (course.getSubjectDTOList() != null && !course.getSubjectDTOList().isEmpty()) {
            bindSubjects(course, holder.subjectList);
        } else {
            holder.subjectList.setVisibility(View.GONE);
        }

    }

    /**
     * Creates a fresh layout manager and DirAdapter on every bind, so each nested list picks up
     * the current option fields.
     */
    private void bindSubjects(Course course, RecyclerView rv) {
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(context));
        //课程信息适配器
        DirAdapter dirAdapter = new DirAdapter(course.getSubjectDTOList(), context);
        dirAdapter.setUseDefaultLayout(expandable);
        dirAdapter.setShowLockState(selectable);
        //子项item监听
        dirAdapter.setOnItemClickListener((groupPosition, position, data) -> {
            dispatchPointClick(rv, groupPosition, position, data);
        });
        // dirLevel is passed as the progress node number; it stays 0 until setDirLevel is called.
        dirAdapter.setProgressNodeNum(dirLevel);
        dirAdapter.setItemLayoutRes(dirLayoutId);
        rv.setAdapter(dirAdapter);
    }

    private void dispatchPointClick(RecyclerView rv , int groupPosition, int position, Course.SubjectDTOListBean.SubjectPointListBean data) {
        if (listener != null) {
            // tag is the course position from the nested list; groupPosition, position and data
            // are passed through from DirAdapter unchanged.
            listener.onItemClicked((Integer) rv.getTag(), groupPosition, position, data);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Rebinds every row so the new level reaches each nested DirAdapter.
     */
    public void setDirLevel(int level) {
        this.dirLevel = level;
        this.dirVisibility = View.VISIBLE;
        notifyDataSetChanged();
    }

    public void setDirLayoutId(int dirLayoutId) {
        this.dirLayoutId = dirLayoutId;
        notifyDataSetChanged();
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView subjectList;
        VerticalSeek seekBar;

        ItemViewHolder(View item) {
            super(item);
            titleView = item.findViewById(R.id.tv_title);
            subjectList = item.findViewById(R.id.rv);
            seekBar = item.findViewById(R.id.cvSeek);
        }
    }

    public interface OnSubjectPointClickListener {
        /**
         * tag is the course's adapter position; the other arguments come from the nested
         * DirAdapter's click.
         */
        void onItemClicked(int tag, int groupPosition, int position, Course.SubjectDTOListBean.SubjectPointListBean data);
    }
}
