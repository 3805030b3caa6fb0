/*
 * Adapter for top-level comments that each carry a nested list of replies shown inside the row.
 * Each row binds name, content, the raw createTime string and the avatar, using a built-in
 * drawable when the avatar is null. It then fills its inner RecyclerView from
 * getSubjectAnswerDTOList through SimpleStringAdapter. Clicks go through one shared listener that
 * reads the row position from the view tag and reports it with the Comments object at that index.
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
import com.norroza.online.edu.api.bean.response.Comments;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ImageLoader2;

public class DifficultCommentsAdapter extends RecyclerView.Adapter{
    class DifficultCommentViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView contentView;
        TextView timeView;
        CircleImageView avatarView;
        RecyclerView commentsView;

        DifficultCommentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            contentView = itemView.findViewById(R.id.tvContent);
            timeView = itemView.findViewById(R.id.tvTime);
            avatarView = itemView.findViewById(R.id.civHeader);
            commentsView = itemView.findViewById(R.id.rvComments);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int pos, Comments comment);
    }

    private Context context;
    private List<Comments> comments;
    private OnItemClickListener itemClickListener = null;
    /**
     * The tag read here is the position set at bind time; the lookup is in comments, the same list
     * that getItemCount counts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClicked((Integer) view.getTag(), comments.get((Integer)view.getTag()));
            }
        }
    };

    public DifficultCommentsAdapter(List<Comments> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        onBindCommentViewHolder((DifficultCommentViewHolder) holder, position);
    }

    @NonNull
    public DifficultCommentViewHolder onCreateCommentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the item_comments layout; the holder also looks up rvComments in it for the reply
        // list.
        return new DifficultCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, parent, false));
    }

    public void onBindCommentViewHolder(@NotNull DifficultCommentViewHolder viewHolder, int position) {
        Comments comment = comments.get(position);
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.nameView.setText(comment.getUserName());
        viewHolder.contentView.setText(comment.getContent());
        // createTime is shown as stored, without date formatting.
        viewHolder.timeView.setText(comment.getCreateTime());
        // Only null falls back to the default drawable; an empty avatar string is still passed to
        // the image loader.
        if(comment.getAvatar() != null){
            ImageLoader2.loadImageWithCache(context, viewHolder.avatarView, comment.getAvatar());
        } else  {
            viewHolder.avatarView.setImageResource(R.drawable.delogo);
        }
        // Rows with a null or empty reply list skip the nested bind and clear the nested list.
        if(comment.getSubjectAnswerDTOList() != null && comment.getSubjectAnswerDTOList().size() > 0)
        {
            bindSubComments(viewHolder.commentsView, comment.getSubjectAnswerDTOList());
        } else {
            viewHolder.commentsView.setAdapter(null);
        }
    }

    /**
     * Flattens each reply into one line of user name, a full-width colon and the content, so a
     * reply by name A saying hi becomes "A：hi". A new LinearLayoutManager and SimpleStringAdapter
     * are set on every bind, replacing whatever a recycled row held.
     */
    private void bindSubComments(RecyclerView commentsView, ArrayList<Comments> subComments){
        ArrayList<String> commentList = new ArrayList<>();
        for( Comments comment : subComments){
            commentList.add(comment.getUserName()+"："+comment.getContent());
        }
        commentsView.setLayoutManager(new LinearLayoutManager(context));
        commentsView.setAdapter(new SimpleStringAdapter(commentList));
    }

    @Override
    public int getItemCount() {
        // Only top-level comments count as rows; replies live inside each row's nested list.
        return comments.size();
    }
}
