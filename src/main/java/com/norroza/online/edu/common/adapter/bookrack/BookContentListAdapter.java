/*
 * Displays a book's table of contents as a tree of expandable rows, nesting a new instance of the
 * same adapter inside each row that has sub-entries. Tapping a row toggles its nested list, and
 * the action button reports the entry to the OnItemClickListener only when the entry has a course
 * relation id. Nested adapters forward their clicks upward, so a click anywhere in the tree
 * reaches the listener registered at the top, with the position taken from the innermost list. The
 * listener must be set before rows are bound, because bindChildList wires the nested adapter only
 * if it is already present.
 */
package com.norroza.online.edu.common.adapter.bookrack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ISBN_BookInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * @className：BookContentListAdapter
 * @describe：书籍视频列表适配器
 */
public class BookContentListAdapter extends RecyclerView.Adapter<BookContentListAdapter.BookContentViewHolder> {

    private ArrayList<ISBN_BookInfo.TreeBookDTOListBean> books;
    private Context context;
    private OnItemClickListener itemClickListener = null;
    private boolean expandable = true;
    private int hiddenVisibility = View.GONE;
    /**
     * A value of -1 means the default item_book_info layout is inflated, and any other value is
     * used as the layout resource for every row.
     */
    private int customLayoutRes = -1;

    public BookContentListAdapter(ArrayList<ISBN_BookInfo.TreeBookDTOListBean > books, Context context) {
        this.books = books;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BookContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (this.customLayoutRes == -1) {
            return new BookContentViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_book_info,
                            viewGroup, false));
        } else {
            return new BookContentViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(this.customLayoutRes,
                            viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NotNull final BookContentViewHolder holder, final int position) {
        final ISBN_BookInfo.TreeBookDTOListBean bean = books.get(position);
        holder.itemView.setTag(position);
        holder.titleView.setText(bean.getName());
        // Visibility and colour are reset first because a recycled holder may still carry the
        // state set for a source "4" row or for a row without a relation id.
        holder.actionView.setVisibility(View.VISIBLE);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.base_text_color));
        // Rows with sub-entries get a fresh nested adapter on every bind. Rows without sub-entries
        // clear the nested adapter so a recycled holder does not show another entry's children.
        if (bean.getTreeBookList() != null && !bean.getTreeBookList().isEmpty()) {
            bindChildList(bean, holder.childList);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.childList.setAdapter(null);
            holder.arrowView.setVisibility(View.GONE);
        }
        // Expansion is not stored per entry, so only the first row starts expanded and any toggled
        // state is lost when a row is rebound.
        if (position == 0) {
            holder.childList.setVisibility(View.VISIBLE);
            holder.arrowView.setSelected(true);
        } else {
            holder.childList.setVisibility(View.GONE);
            holder.arrowView.setSelected(false);
        }

        if (bean.getSource() != null) {
            // Source "4" rows lose the expand arrow and get a prefixed title, a left icon, a
            // different action label and a different colour. Sources "1", "2" and any other value
            // share the default action label.
            switch (bean.getSource()) {
                case "4": //作业
                    //去掉拓展按钮
                    holder.arrowView.setVisibility(View.GONE);
                    holder.titleView.setText(holder.itemView.getContext().getString(R.string.看视频) + " " + bean.getName());
                    Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.khzy);
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon is
                    // sized to its own minimum width and height.
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    holder.titleView.setCompoundDrawables(drawableLeft, null, null, null);
                    holder.actionView.setText(holder.itemView.getContext().getString(R.string.做作业));
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.base_text_color3));
                    break;

                case "1":
                case "2":
                default:
                    holder.actionView.setText(holder.itemView.getContext().getString(R.string.看视频));
                    break;
            }
        } else {
            holder.actionView.setVisibility(View.GONE);
        }

        // This overrides the visibility chosen from the source above, so in the end the action
        // button shows exactly when the course relation id is non-empty.
        if (bean.getCourseRelationId() != null && !bean.getCourseRelationId().isEmpty()) {
            holder.actionView.setVisibility(View.VISIBLE);
        } else {
            holder.actionView.setVisibility(View.GONE);
        }

        boolean selectable = (bean.getCourseRelationId() != null && !bean.getCourseRelationId().isEmpty());
        // The selected state follows the same test, so a visible button is always selected.
        holder.actionView.setSelected(selectable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row flips the nested list open or closed and mirrors that state on
                // the arrow, which is selected while the list is open.
                if (holder.childList.getVisibility() == View.VISIBLE) {
                    holder.childList.setVisibility(View.GONE);
                    holder.arrowView.setSelected(false);
                } else {
                    holder.childList.setVisibility(View.VISIBLE);
                    holder.arrowView.setSelected(true);
                }
            }
        });
        holder.actionView.setOnClickListener(view -> {
            // The relation id is checked again at tap time, so entries without one never reach the
            // listener.
            if (itemClickListener != null && bean.getCourseRelationId() != null && !bean.getCourseRelationId().isEmpty()) {
                itemClickListener.onItemClicked(position, bean);
            }
        });
    }

    private void bindChildList(ISBN_BookInfo.TreeBookDTOListBean bean, RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(context));
        // The nested adapter is the same class, so deeper levels build their own nested lists
        // recursively, one per level of getTreeBookList.
        BookContentListAdapter bookTree2Adapter = new BookContentListAdapter(bean.getTreeBookList(), context);
        if (itemClickListener != null) {
            bookTree2Adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClicked(int position, ISBN_BookInfo.TreeBookDTOListBean book) {
                    // The position here is within the nested list, not the outer one, so a click
                    // two levels deep reports its index among its siblings.
                    itemClickListener.onItemClicked(position, book);
                }
            });
        }
        view.setAdapter(bookTree2Adapter);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    public interface OnItemClickListener {
        void onItemClicked(int position, ISBN_BookInfo.TreeBookDTOListBean bookList);
    }


    class BookContentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView arrowView;
        TextView actionView;
        RecyclerView childList;

        BookContentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTxt);
            arrowView = itemView.findViewById(R.id.iv_book_icon);
            actionView = itemView.findViewById(R.id.lookVideoBtn);
            childList = itemView.findViewById(R.id.rv_app_details);
        }
    }
}
