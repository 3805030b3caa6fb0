/*
 * Extension functions that load images into an ImageView, mostly by handing the URL straight to
 * ImageLoader2. The private-cloud variants first URL-decode the string and, for private server
 * paths that are not yet signed, sign them locally through AsyncOSSUtil before loading. The blur
 * variant rewrites the host, adds a referer header, and waits until the view has a measured size,
 * because Glide is told to decode at exactly that size.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norroza.online.edu.http.AsyncOSSUtil
import java.net.URLDecoder
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * 图片加载
 */


/**
 * @description: 普通加载
 */
fun ImageView.glide(url: String?) {
    ImageLoader2.loadImageWithCache(context, this, url)
}


/**
 * @description: 全貌加载
 */
fun ImageView.glideAll(url: String?) {
    ImageLoader2.loadImageCropped(context, this, url)
}

/**
 * @description: 指定圆角半径[10]加载
 */
fun ImageView.glideRound10(url: String?) {
    ImageLoader2.loadRoundedImageSmall(this, url)
}

/**
 * @description: 通过URI加载
 */
fun ImageView.glide(uri: Uri) {
    ImageLoader2.loadUriImage(context, uri, this)
}

/**
 * @description: 通过资源加载
 */
fun ImageView.glide(resId: Int) {
    ImageLoader2.loadResourceImage(context, resId, this)
}

/**
 * @description: 模糊图-非自定义服务端资源
 */
fun ImageView.glideGS(url: String?) {
    if (url.isNullOrEmpty()) return
    // Swaps the configured domain for the bucket host, so both the request and its referer point
    // at the bucket address.
    val bucketUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".media.example")

    // The referer header repeats the rewritten URL itself.
    val glideUrl = GlideUrl(bucketUrl, LazyHeaders.Builder().addHeader("referer", bucketUrl).build())
    // Before layout, width and height are 0 and override(0, 0) would be invalid, so the load is
    // deferred with post until after layout; if the size is still 0 then, only an error is logged
    // and nothing is loaded.
    if (width > 0 && height > 0) {
        loadBlur(glideUrl)
    } else {
        post {
            if (width > 0 && height > 0) {
                loadBlur(glideUrl)
            } else {
                LogUtil.error("glideGS", "模糊背景加载失败：ImageView 宽高仍为 0 ($width x $height)")
            }
        }
    }
}


/*高斯模糊加载*/
private fun ImageView.loadBlur(url: GlideUrl) {
    Glide
        .with(this)
        .load(url)
        .override(width , height)
        .apply(
            RequestOptions.bitmapTransform(
                BlurTransformation(25, 5)
            )
        )
        .into(object : SimpleTarget<Drawable>() {
            // Only success is handled here; on failure the ImageView keeps whatever it showed
            // before.
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                // 图片加载成功后，设置为ImageView的图片
                setImageDrawable(resource)
            }
        })
}


/*私有云内容加载-普通*/
fun ImageView.glidePrivate(url: String?) {
    // Null or empty input becomes "", which is not a private path, so it goes to the plain loader
    // unchanged.
    val decodedUrl = if (url.isNullOrEmpty()) ""
    else URLDecoder.decode(url, "utf-8")

    // A URL that already contains "Signature" is treated as signed and is only decoded, never
    // re-signed.
    if (decodedUrl.isPrivateSeverPath() && !decodedUrl.contains("Signature")) {
        val signedUrl = AsyncOSSUtil().ossLocalSign(decodedUrl)
        ImageLoader2.loadImageWithCache(context, this, signedUrl)
    } else {
        ImageLoader2.loadImageWithCache(context, this, decodedUrl)
    }
}

/*私有云内容加载-全貌*/
fun ImageView.glidePrivateAll(url: String?) {
    val decodedUrl = if (url.isNullOrEmpty()) ""
    else URLDecoder.decode(url, "utf-8")
    if (decodedUrl.isPrivateSeverPath() && !decodedUrl.contains("Signature")) {
        val signedUrl = AsyncOSSUtil().ossLocalSign(decodedUrl)
        ImageLoader2.loadImageCropped(context, this, signedUrl)
    } else {
        ImageLoader2.loadImageCropped(context, this, url)
    }

}
