/*
 * Static helpers that load images into views through Glide. A URL counts as remote when it
 * contains "http". Remote URLs have the AppConfig.OSS_D1_DOMAIN text swapped for an
 * OSS_D1_BUCKET-based host and are wrapped in a GlideUrl whose referer header equals the rewritten
 * URL. Any other string goes to loadLocalImage as a path. Methods differ in sizing, caching,
 * transformation and target: most load straight into an ImageView, while the SimpleTarget variants
 * set a View background, resize the ImageView or save the bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norroza.online.edu.R;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片加载工具类
 */
public class ImageLoader2 {

    /**
     * Shared by every call that applies it. The same drawable shows while loading, on failure, and
     * when the model is null.
     */
    private static RequestOptions defaultOptions = new RequestOptions()
            .placeholder(R.drawable.delogo)
            .error(R.drawable.delogo)
            .fallback(R.drawable.delogo);

    // 加载到ImageView
    public static void loadImage(ImageView imageView, String url) {
        // Takes the Context from the view itself, so callers need only the ImageView.
        loadImageWithCache(imageView.getContext(), imageView, url);
    }

    // 带缓存策略的加载
    public static void loadImageWithCache(Context context, ImageView imageView, String url) {
        // A null or empty URL returns without touching the view, so whatever it showed before
        // stays.
        if (url == null || url.isEmpty()) {
            return;
        }

        // 处理本地图片
        if (!url.contains("http")) {
            loadLocalImage(context, url, imageView);
            return;
        }

        // 处理网络图片
        String newUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
        // Only this method adds the Refererl header, whose value comes from a new CommandCipher's
        // buildToken() on each call.
        GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                .addHeader("referer", newUrl)
                .addHeader("Refererl", new CommandCipher().buildToken())
                .build());

        // 如果 ImageView 有固定尺寸，使用实际尺寸；否则使用默认值
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            Glide.with(context)
                    .load(glideUrl)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .apply(defaultOptions)
                    .into(imageView);
        } else {
            // 使用默认尺寸
            Glide.with(context)
                    .load(glideUrl)
                    .override(300, 300)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .apply(defaultOptions)
                    .into(imageView);
        }
    }

    // 加载图片，尺寸取ImageView当前尺寸
    public static void loadImageSizedToView(Context context, ImageView imageView, String imageUrl) {
        // Null becomes "", which lacks "http" and so takes the local route.
        String url = imageUrl != null ? imageUrl : "";
        if (!url.contains("http")) {
            loadLocalImage(context, url, imageView);
        } else {
            String newUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                    .addHeader("referer", newUrl)
                    .build());

            Glide.with(context)
                    .load(glideUrl)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .apply(defaultOptions)
                    .into(imageView);
        }
    }


    // 加载图片，使用缓存策略并跳过内存缓存
    public static void loadImageCropped(Context context, ImageView imageView, String imageUrl) {
        String url = imageUrl != null ? imageUrl : "";
        if (!url.contains("http")) {
            loadLocalImage(context, url, imageView);
        } else {
            String newUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                    .addHeader("referer", newUrl)
                    .build());

            // Uses the same caching as loadImageWithCache but has no override and no token header,
            // so Glide sizes the image from the target view.
            Glide.with(context)
                    .load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .apply(defaultOptions)
                    .into(imageView);
        }
    }

    // 加载本地图片的通用方法
    public static void loadLocalImage(Context context, String imagePath, ImageView imageView) {
        // Glide takes the path string directly as its model, and defaultOptions supplies the
        // placeholder and error image.
        Glide.with(context)
                .load(imagePath)
                .apply(defaultOptions)
                .into(imageView);
    }

    // 加载资源图片的通用方法
    public static void loadResourceImage(Context context, int resourceId, ImageView imageView) {
        // Resource loads do not apply defaultOptions, so no placeholder or error drawable is set.
        Glide.with(context)
                .load(resourceId)
                .into(imageView);
    }

    // 加载资源图片的通用方法
    public static void loadResourceImage(int resourceId, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(resourceId)
                .into(imageView);
    }

    // 加载Uri图片
    public static void loadUriImage(Context context, Uri imageUri, ImageView imageView) {
        Glide.with(context)
                .load(imageUri)
                .into(imageView);
    }

    // 加载圆角图片
    public static void loadRoundedImage(Context context, ImageView imageView, String imageUrl) {
        // An empty input leaves the view as it is, unlike the Small and Medium variants, which
        // load the default drawable.
        if (imageUrl == null || imageUrl.isEmpty()) return;

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                    .addHeader("referer", newUrl)
                    .build());

            Glide.with(context)
                    .load(glideUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                            .placeholder(R.drawable.delogo))
                    .into(imageView);
        }

    }

    public static void loadRoundedImageSmall(Context context, ImageView imageView, String imageUrl) {
        // A null or empty URL loads the default drawable directly, so the view never keeps an
        // earlier image.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(R.drawable.delogo)
                    .into(imageView);
            return;
        }

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                    .addHeader("referer", newUrl)
                    .build());

            Glide.with(context)
                    .load(glideUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtil.dp2px(context,10), 0, RoundedCornersTransformation.CornerType.ALL))
                            .placeholder(R.drawable.delogo))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)  // 添加缓存策略
                    .into(imageView);
        }
    }

    /**
     * 加载方法重载
     */
    public static void loadRoundedImageSmall(ImageView imageView, String imageUrl) {
        // Convenience overload that takes the Context from the view.
        loadRoundedImageSmall(imageView.getContext(), imageView, imageUrl);
    }

    public static void loadRoundedImageMedium(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(R.drawable.delogo)
                    .into(imageView);
            return;
        }

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                    .addHeader("referer", newUrl)
                    .build());

            Glide.with(context)
                    .load(glideUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtil.dp2px(context,5), 0, RoundedCornersTransformation.CornerType.ALL))
                            .placeholder(R.drawable.delogo))
                    .into(imageView);
        }
    }

    public static void setBackgroundResource(Context context, View view, Integer resourceId) {
        // A null id returns early, which is why the parameter is an Integer rather than an int.
        if (resourceId == null) return;

        Glide.with(context)
                .load(resourceId)
                .apply(RequestOptions.bitmapTransform(new ContextTransform(context)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    public static void loadImageScaledToWidth(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        // There is no "http" check here, so the string is always treated as a URL.
        String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
        GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                .addHeader("referer", newUrl)
                .build());

        Glide.with(context)
                .load(glideUrl)
                .apply(RequestOptions.bitmapTransform(new ContextTransform(context)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The height keeps the drawable's aspect ratio at full screen width. For
                        // example, an 800x600 drawable on a 1080-pixel-wide screen gives
                        // 600*1080/800 = 810; multiplying before dividing truncates only at the
                        // end.
                        int originalWidth = resource.getIntrinsicWidth();
                        int originalHeight = resource.getIntrinsicHeight();
                        int maxWidth = DensityUtil.getScreenSize(context)[0];
                        int adjustedHeight = originalHeight * maxWidth / originalWidth;

                        // The view's existing LayoutParams object is changed in place rather than
                        // replaced.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.height = adjustedHeight;
                        params.width = maxWidth;
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    public static void loadBlurredBackground(Context context, View view, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
        GlideUrl glideUrl = new GlideUrl(newUrl, new LazyHeaders.Builder()
                .addHeader("referer", newUrl)
                .build());

        Glide.with(context)
                .load(glideUrl)
                .override(view.getWidth(), view.getHeight())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 5)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    // 保存或下载图片
    public static void downloadAndSaveImage(Context context, final String imageUrl, final String saveLocalPath) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        // The URL is used as given, without the host rewrite, and carries only the referer header.
        GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                .addHeader("referer", imageUrl)
                .build());

        Glide.with(context)
                .load(glideUrl)
                .apply(defaultOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // BitmapUtils converts the Drawable. The JPEG is saved to the caller's
                        // path only when conversion yields a bitmap, and only later in Glide's
                        // callback, after this method has returned.
                        Bitmap drawableBitmap = new BitmapUtils().toBitmap(resource);
                        if (drawableBitmap != null) {
                            new BitmapUtils().saveJpeg(drawableBitmap, saveLocalPath);
                        }
                    }
                });
    }

}
