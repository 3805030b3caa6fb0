/*
 * RecyclerView adapter for a grid of picked images whose last entry can act as an add tile. The
 * last position gets view type 256 and the item_add_img layout while the list is below maxCount,
 * or exactly at maxCount with a first path containing "drawable". All other positions load their
 * path with Glide into item_img.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import unnamed.DensityUtil;

public class AddImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imagePaths;
    private OnImageActionListener deleteListener;
    private OnImageActionListener addListener;
    /**
     * Upper bound on imagePaths.size(), used only when deciding whether the last entry shows as
     * the add tile.
     */
    private int maxCount;

    public AddImgAdapter(Context context, ArrayList<String> imagePaths, int maxCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imagePaths = imagePaths;
        this.maxCount = maxCount;
    }

    public void setOnDeleteListener(OnImageActionListener listener) {
        this.deleteListener = listener;
    }

    public void setOnAddListener(OnImageActionListener listener) {
        this.addListener = listener;
    }

    View.OnClickListener clickListener;

    @Override
    public int getItemViewType(int position) {
        // Example with maxCount 9 and four paths: position 3 returns 256, and positions 0 to 2
        // fall through to the default type 0. With nine paths and no "drawable" in the first,
        // every row is an image.
        if (position == imagePaths.size() - 1 && (imagePaths.size() < maxCount || (imagePaths.size() == maxCount && imagePaths.get(0).contains("drawable")))) {
            return 256;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 256) {
            return new ImgAddViewHolder(inflater.inflate(R.layout.item_add_img, viewGroup, false));
        } else {
            return new ImgViewHolder(inflater.inflate(R.layout.item_img, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int imgWith = (DensityUtil.getScreenSize(context)[0] - DensityUtil.dp2px(context, 30.0F)) / 3;
        if (holder instanceof ImgViewHolder) {
            ImgViewHolder viewHolder = (ImgViewHolder) holder;
            // The suffix match is case-sensitive, so a path ending in "JPG" or carrying a query
            // string loads nothing into the view.
            if(imagePaths.get(position).endsWith("jpeg") || imagePaths.get(position).endsWith("jpg") || imagePaths.get(position).endsWith("png")
                    || imagePaths.get(position).endsWith("webp") || imagePaths.get(position).endsWith("gif")){
                Glide.with(context).load(imagePaths.get(position)).into(viewHolder.imageView);
            }
        } else if (holder instanceof ImgAddViewHolder) {
            ImgAddViewHolder viewHolder = (ImgAddViewHolder) holder;
            // The position is stored as the tag so the shared clickListener can tell which tile
            // was tapped.
            viewHolder.imageView.setTag(position);
            viewHolder.imageView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every path, including the entry shown as the add tile.
        return imagePaths.size();
    }

    public class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImgViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
        }
    }

    public class ImgAddViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImgAddViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
        }
    }

    public interface OnImageActionListener {

    }
}
