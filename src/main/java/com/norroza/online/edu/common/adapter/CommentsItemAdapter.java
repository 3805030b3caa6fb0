/*
 * Adapter that shows comments in the item_comments layout, one row per entry, with name, text,
 * time and avatar. Rows come from the ResComments.ListBean list given to the constructor; a second
 * path reads the comments list only when listBeans is null. One shared click listener reads each
 * row's position from the view tag set during binding and reports it with the matching ListBean.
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
import com.norroza.online.edu.api.bean.response.Comments;
import com.norroza.online.edu.api.bean.response.ResComments;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.DateUtils;
import unnamed.ImageLoader2;

public class CommentsItemAdapter extends RecyclerView.Adapter{
    class CommentViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView contentView;
        TextView timeView;
        CircleImageView avatarView;

        CommentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            contentView = itemView.findViewById(R.id.tvContent);
            timeView = itemView.findViewById(R.id.tvTime);
            avatarView = itemView.findViewById(R.id.civHeader);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, ResComments.ListBean comment);
    }

    private Context context;
    private List<Comments> comments;
    private List<ResComments.ListBean> listBeans;
    private OnItemClickListener itemClickListener = null;
    /**
     * Looks up listBeans by the tag, so it relies on the tag having been set in
     * onBindCommentViewHolder for the same list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((Integer) view.getTag(), listBeans.get((Integer) view.getTag()));
            }
        }
    };

    public CommentsItemAdapter(List<ResComments.ListBean> listBeans, Context context) {
        this.listBeans = listBeans;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; the adapter has a single row type, which is why onBindViewHolder
        // can cast every holder to CommentViewHolder.
        return onCreateCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        onBindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @NonNull
    public CommentViewHolder onCreateCommentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, parent, false));
    }

    public void onBindCommentViewHolder(@NotNull CommentViewHolder viewHolder, int position) {
        // getItemCount uses listBeans.size() whenever listBeans is non-null, so an empty list
        // yields no rows and this branch runs only when listBeans is null.
        if(listBeans == null || listBeans.isEmpty()){
            Comments comment = comments.get(position);
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(clickListener);
            viewHolder.nameView.setText(comment.getUserName());
            viewHolder.contentView.setText(comment.getContent());
            viewHolder.timeView.setText(comment.getCreateTime());
            ImageLoader2.loadImageWithCache(context, viewHolder.avatarView, comment.getAvatar());
            return;
        }
        ResComments.ListBean comment = listBeans.get(position);
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);
        // An anonymous flag of 1 replaces the user name with a fixed placeholder; any other value
        // shows the name.
        if(comment.getAnonymous() == 1){
            viewHolder.nameView.setText("xxxxxx");
        } else  {
            viewHolder.nameView.setText(comment.getUserName());
        }
        viewHolder.contentView.setText(comment.getComment());
        // updateTime wins when positive, otherwise commentTime is shown; for example, updateTime 0
        // falls back to commentTime. Both are formatted as yyyy-MM-dd HH:mm:ss.
        if(comment.getUpdateTime() > 0){
            viewHolder.timeView.setText(DateUtils.formatTimestamp(comment.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
        } else  {
            viewHolder.timeView.setText(DateUtils.formatTimestamp(comment.getCommentTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        ImageLoader2.loadImageWithCache(context, viewHolder.avatarView, comment.getUserAvatar());
    }

    @Override
    public int getItemCount() {
        // A null listBeans switches the count to the comments list, matching the bind fallback.
        return (listBeans == null) ? comments.size(): listBeans.size();
    }
}
