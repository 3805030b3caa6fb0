package com.norroza.online.edu.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Shows HTML with its <img> pictures: the text is set at once with empty placeholders, and each
 * picture is loaded with Glide, scaled to the TextView's width at most, then drawn in place.
 */
class EasyImageGetter private constructor() {

    companion object {
        private var instance: EasyImageGetter? = null

        @Synchronized
        fun getInstance(): EasyImageGetter {
            if (instance == null) {
                instance = EasyImageGetter()
            }
            return instance!!
        }
    }

    fun loadHtml(html: String, tv: TextView) {
        tv.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, { source -> load(source, tv) }, null)
    }

    private fun load(source: String?, tv: TextView): Drawable {
        val holder = HolderDrawable()
        if (source.isNullOrEmpty()) return holder
        Glide.with(tv.context).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val maxWidth = tv.width - tv.paddingLeft - tv.paddingRight
                var width = resource.width
                var height = resource.height
                if (maxWidth in 1 until width) {
                    height = height * maxWidth / width
                    width = maxWidth
                }
                val drawable = BitmapDrawable(tv.resources, resource)
                drawable.setBounds(0, 0, width, height)
                holder.drawable = drawable
                holder.setBounds(0, 0, width, height)
                // Setting the same text again lays it out with the new picture size.
                tv.text = tv.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
        return holder
    }

    private class HolderDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }
}
