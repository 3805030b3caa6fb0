/*
 * Lists a teacher's class assignments as text cards inflated from item_school_list. For each
 * TClassInfo, bindItem builds one multi-line string and puts it into a single TextView. The string
 * holds the faculty, the major, the class and the staff number. The class line's label depends on
 * the entry's manage type. No styling state is kept, and binding attaches no click handling.
 */
package com.norroza.online.edu.common.adapter.teach_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.teacher_user_info.TCollegeInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 班学校选择列表
 */
public class TSchoolsAdapter extends RecyclerView.Adapter {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * Held by reference; getItemCount reads its size directly, so the list must be non-null when
     * the adapter is attached.
     */
    private ArrayList<TCollegeInfo.TFaultyInfo.TMajorInfo.TClassInfo> classes;
    private Context context;
    private TSchoolClickListener itemClickListener = null;


    public TSchoolsAdapter(ArrayList<TCollegeInfo.TFaultyInfo.TMajorInfo.TClassInfo> classes, Context context) {
        this.classes = classes;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because buildViewHolder creates every holder as TSchoolViewHolder.
        bindItem((TSchoolViewHolder) holder, position);

    }

    public void setOnItemClickListener(TSchoolClickListener listener) {
        this.itemClickListener = listener;
    }


    @NonNull
    public TSchoolViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_list, parent, false);
        return new TSchoolViewHolder(view);
    }

    public void bindItem(@NotNull TSchoolViewHolder holder, int position) {
        TCollegeInfo.TFaultyInfo.TMajorInfo.TClassInfo item = classes.get(position);
        // Stores the bound position on the row view so it can be read back from the view.
        holder.itemView.setTag(position);
        // Each line ends with a newline except the staff-number line, so the text has four lines
        // and no trailing blank line.
        StringBuffer info = new StringBuffer();
        info.append(String.format("院系：%s\n", item.getFaultyName()));
        info.append(String.format("专业：%s\n", item.getMajorName()));
        // Manage type 0 uses the plain class label (班级); any other value uses the managed-class
        // label (管理班级).
        if (item.getManageType() == 0) {
            info.append(String.format("班级：%s\n", item.getClassName()));
        } else {
            info.append(String.format("管理班级：%s\n", item.getClassName()));
        }
        info.append(String.format("工号：%s", item.getNumber()));
        holder.infoText.setText(info.toString());
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    class TSchoolViewHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        TextView applyButton;

        TSchoolViewHolder(@NonNull View itemView) {
            super(itemView);
            // The info text is the tv_paper_type_name view of item_school_list, and the button is
            // looked up by btnApply in the same layout.
            infoText = itemView.findViewById(R.id.tv_paper_type_name);
            applyButton = itemView.findViewById(R.id.btnApply);
        }
    }

    public interface TSchoolClickListener {
    }

}
