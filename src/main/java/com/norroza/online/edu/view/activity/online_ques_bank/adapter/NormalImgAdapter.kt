/*
 * Shows image URLs as rounded thumbnails, with an optional add tile in front, delete buttons and
 * tap-to-preview. The add tile exists only while addable is true and the list holds fewer than max
 * images. When present it sits at position 0 and shifts each image one slot right, and the item
 * count, binding and clicks all repeat that same test. Tapping an image opens PhotoViewActivity
 * with its URL.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.norroza.online.edu.R
import com.norroza.online.edu.http.AsyncOBSUtils
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.view.activity.online_ques_bank.PhotoViewActivity
import unnamed.ImageLoader2
import unnamed.glide
import unnamed.visible
import java.net.URLDecoder

class NormalImgAdapter(private val list: ArrayList<String>) : RecyclerView.Adapter<NormalImgAdapter.VH>() {

    var max = 6

    @SuppressLint("NotifyDataSetChanged")
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    private var addable = false

    fun getAddable(): Boolean {
        return addable
    }

    /**
     * Turns the add tile and delete buttons on or off, then rebinds every row because both the
     * item count and the cell contents can change.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAddable(value: Boolean) {
        addable = value
        notifyDataSetChanged()
    }

    var onAddClick: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_normal_img, parent, false)
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.ivPic.shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(10F).build()
        // Picks the URL for this cell. Example: with three images, max 6 and addable true there
        // are four cells, so position 0 is the add tile with an empty target and position 2 shows
        // list[1]. With six images the tile is gone, so position 2 shows list[2].
        val target = when {
            position == 0 -> {
                if (addable && (list.size < max)) {
                    holder.ivPic.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    holder.ivPic.setImageResource(R.mipmap.pic_add)
                    ""
                } else {
                    holder.ivPic.scaleType = ImageView.ScaleType.CENTER_CROP
                    list[position]
                }
            }
            else -> {
                holder.ivPic.scaleType = ImageView.ScaleType.CENTER_CROP
                val correctPositions = if (addable && (list.size < max)) position - 1 else position
                list[correctPositions]
            }
        }
        // While the add tile is shown, every image cell gets a delete button and the tile gets
        // none. Otherwise the buttons follow addable alone.
        holder.ivDel.visible(if (addable && (list.size < max)) position != 0 else addable)
        loadPic(holder.ivPic, target)
        holder.ivDel.setOnClickListener {
            val correctPositions = if (list.size < max) position - 1 else position
            list.removeAt(correctPositions)
            notifyDataSetChanged()
        }
        holder.ivPic.setOnClickListener {
            // This uses the position captured at bind time. The add tile calls onAddClick, and any
            // other cell previews its target.
            if (position == 0 && addable && (list.size < max)) onAddClick?.invoke() else {
                val context = holder.itemView.context
                context.startActivity(Intent(context, PhotoViewActivity::class.java).putExtra("url", target))
            }
        }
    }

    /**
     * A URL that contains the OBS bucket name and has no Signature is URL-decoded and signed
     * locally before loading, and nothing loads if signing returns null. Any other URL goes
     * straight to glide.
     */
    private fun loadPic(img: ImageView, target: String) {
        if (target.contains(ObsParamHelper.bucketName) && !target.contains("Signature")) {
            val decodeUrl = URLDecoder.decode(target, "utf-8")
            AsyncOBSUtils().obsLocalSign(decodeUrl)
                ?.let { url -> ImageLoader2.loadImage(img, url) }
        } else {
            img.glide(target)
        }
    }

    override fun getItemCount(): Int {
        return (if (addable && (list.size < max)) list.size + 1 else list.size)
    }


    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPic: ShapeableImageView = itemView.findViewById(R.id.ivPic)
        val ivDel: ImageView = itemView.findViewById(R.id.ivDelete)
    }
}
