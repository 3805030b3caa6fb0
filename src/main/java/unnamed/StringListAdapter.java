package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norroza.online.edu.R;

import java.util.List;

/**
 * describe : ListView 文字列表适配器，每行一个字符串
 */
public class StringListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;
    // Row layout; it must hold a TextView with id tv_text.
    private int layoutRes = R.layout.simple_txt_item;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Changes the row layout (for example a centred one) and redraws the list.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused only when it was made from the current layout.
        if (view == null || !Integer.valueOf(layoutRes).equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            view.setTag(layoutRes);
        }
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setText(items.get(position));
        return view;
    }
}
