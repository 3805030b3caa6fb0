/*
 * Binds a list of BaseCourse entries to rows that show the title, teacher, learned count, lesson
 * count and a rounded cover image. Each row stores its position in its tag, and one shared click
 * listener reads that tag to report the position and course to OnLessonClickListener.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.BaseCourse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ImageLoader2;

public class LessonNormalAdapter extends RecyclerView.Adapter {
    private List<BaseCourse> courses;
    private Context context;
    /**
     * While this is null, clicks on rows do nothing.
     */
    private OnLessonClickListener itemClickListener = null;


    public void setOnItemClickListener(OnLessonClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list reference itself is stored, so later changes to it show after a notify call.
     */
    public LessonNormalAdapter(List<BaseCourse> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @NotNull
    @Override
    @NonNull
    public LessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        LessonViewHolder courseHolder = (LessonViewHolder) holder;
        BaseCourse course = courses.get(position);
        courseHolder.itemView.setTag(position); // 设置tag分别在点击事件中获取
        // The white background is set again on every bind, so reused rows all look the same.
        courseHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        courseHolder.itemView.setOnClickListener(clickListener);
        courseHolder.titleView.setText(course.getCourseName());
        courseHolder.teacherView.setText(course.getTeacherName());
        // For example, 120 learners gives "120人已学  "; the trailing spaces sit before the hours
        // text.
        courseHolder.learnedView.setText(String.format("%d人已学  ", course.getLearned(), course.getTotalSubject()));
        // For example, 24 lessons gives "|   24课时", which follows the learned text.
        courseHolder.hoursView.setText(String.format("|   %d课时", course.getTotalSubject()));
        ImageLoader2.loadRoundedImage(context, courseHolder.coverView, course.getImageUrl());
    }

    /**
     * The ids tvTitle, tvTeacher, tvHours, tvLearned and ivCover must exist in item_lesson_normal.
     */
    class LessonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView teacherView;
        TextView hoursView;
        TextView learnedView;
        ImageView coverView;

        LessonViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            teacherView = itemView.findViewById(R.id.tvTeacher);
            hoursView = itemView.findViewById(R.id.tvHours);
            learnedView = itemView.findViewById(R.id.tvLearned);
            coverView = itemView.findViewById(R.id.ivCover);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The tag from onBindViewHolder is used again to index courses, so the list must
                // still hold that index when the click happens.
                itemClickListener.onItemClicked((Integer) v.getTag(), courses.get((Integer) v.getTag()));
            }
        }
    };

    @Override
    public int getItemCount() {
        // No null check here, so the list passed to the constructor must be non-null.
        return courses.size();
    }

    public interface OnLessonClickListener {
        void onItemClicked(int position, BaseCourse item);
    }

}
