package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Priority

class GlideImageLoader : ImageLoader3 {
    /**
     * Loads a radius×radius square and circle-crops it, showing drawable until the load finishes.
     */
    override fun loadPlaceholder(context: Context, radius: Int, drawable: Drawable, view: ImageView, uri: Uri) {
        ImageLoader.with(context)
            .asDrawable()
            .load(uri)
            .apply(
                ImageOptions()
                    .override(radius, radius)
                    .placeholder(drawable)
                    .circleCrop()
            )
            .into(view)
    }

    override fun loadPlaceholderGif(context: Context, radius: Int, drawable: Drawable, view: ImageView, uri: Uri) {
        // Uses asDrawable, not asGif, so non-GIF sources still load.
        ImageLoader.with(context)
            .asDrawable()
            .load(uri)
            .apply(
                    ImageOptions()
                    .override(radius, radius)
                    .placeholder(drawable)
                    .circleCrop()
            )
            .into(view)
    }

    override fun loadSized(
            context: Context,
            width: Int,
            height: Int,
            view: ImageView,
            uri: Uri
    ) {
        // HIGH priority puts this ahead of normal-priority requests; centerCrop fills
        // width×height.
        ImageLoader.with(context)
                .load(uri)
                .apply(
                        ImageOptions()
                            .override(width, height)
                            .priority(Priority.HIGH)
                            .centerCrop()
                    )
                .into(view)
    }

    override fun loadSizedGif(context: Context, width: Int, height: Int, view: ImageView, uri: Uri) {
        // asGif fails for sources that are not GIFs.
        ImageLoader.with(context)
            .asGif()
            .load(uri)
            .apply(
                    ImageOptions()
                    .override(width, height)
                    .priority(Priority.HIGH)
                    .centerCrop()
            )
            .into(view)
    }

}
