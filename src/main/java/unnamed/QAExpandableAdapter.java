package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.QAItem;

import java.util.List;

/**
 * describe : 问答分类树，分组为一级分类，子项为其下的分类
 */
public class QAExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<QAItem> data;
    private OnChildItemClickListener listener;

    public interface OnChildItemClickListener {
        void onChildItemClick(int pos, QAItem.CategoryBean data);
    }

    public QAExpandableAdapter(Context context, List<QAItem> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    private List<QAItem.CategoryBean> children(int groupPosition) {
        return data.get(groupPosition).getCategory();
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<QAItem.CategoryBean> list = children(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public QAItem getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public QAItem.CategoryBean getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.simple_txt_item, parent, false);
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_qa_child, parent, false);
        TextView tv = view.findViewById(R.id.tvQATitle);
        final QAItem.CategoryBean child = getChild(groupPosition, childPosition);
        tv.setText(child.getName());
        // Reports the child's position within its group and the category itself.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onChildItemClick(childPosition, child);
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
