/*
 * Plugs Glide into Matisse as its ImageEngine, loading picked media from a Uri into an ImageView.
 * Thumbnails are square, sized radius by radius, circle-cropped and show the given drawable until
 * the load completes; full images fill width by height with center crop at high priority.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

class GlideImageLoader : ImageEngine {
    /**
     * The radius value is used as both target width and height, so the circle crop yields a round
     * thumbnail of that diameter.
     */
    override fun loadThumbnail(context: Context, radius: Int, drawable: Drawable, view: ImageView, uri: Uri) {
        Glide.with(context)
            .asDrawable()
            .load(uri)
            .apply(
                RequestOptions()
                    .override(radius, radius)
                    .placeholder(drawable)
                    .circleCrop()
            )
            .into(view)
    }

    /**
     * Same request as loadThumbnail, loaded through asDrawable rather than asGif.
     */
    override fun loadGifThumbnail(context: Context, radius: Int, drawable: Drawable, view: ImageView, uri: Uri) {
        Glide.with(context)
            .asDrawable()
            .load(uri)
            .apply(
                    RequestOptions()
                    .override(radius, radius)
                    .placeholder(drawable)
                    .circleCrop()
            )
            .into(view)
    }

    override fun loadImage(
            context: Context,
            width: Int,
            height: Int,
            view: ImageView,
            uri: Uri
    ) {
        Glide.with(context)
                .load(uri)
                .apply(
                        RequestOptions()
                            .override(width, height)
                            .priority(Priority.HIGH)
                            .centerCrop()
                    )
                .into(view)
    }

    /**
     * Unlike loadImage, asGif asks Glide for the result decoded as an animated GIF.
     */
    override fun loadGifImage(context: Context, width: Int, height: Int, view: ImageView, uri: Uri) {
        Glide.with(context)
            .asGif()
            .load(uri)
            .apply(
                    RequestOptions()
                    .override(width, height)
                    .priority(Priority.HIGH)
                    .centerCrop()
            )
            .into(view)
    }

}
