package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norroza.online.edu.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片加载工具类
 */
public class ImageLoader2 {

    private static iv defaultOptions = new iv()
            .a(R.drawable.delogo)
            .b(R.drawable.delogo)
            .c(R.drawable.delogo);

    // 加载到ImageView
    public static void loadImage(ImageView imageView, String url) {
        loadImageWithCache(imageView.getContext(), imageView, url);
    }

    // 带缓存策略的加载
    public static void loadImageWithCache(Context context, ImageView imageView, String url) {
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
        eo glideUrl = new eo(newUrl, new er.a()
                .a("referer", newUrl)
                .a("Refererl", new CommandCipher().buildToken())
                .a());

        // 如果 ImageView 有固定尺寸，使用实际尺寸；否则使用默认值
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            au.b(context)
                    .a(glideUrl)
                    .b(imageView.getWidth(), imageView.getHeight())
                    .a(cs.b)
                    .b(true)
                    .a(defaultOptions)
                    .a(imageView);
        } else {
            // 使用默认尺寸
            au.b(context)
                    .a(glideUrl)
                    .b(300, 300)
                    .a(cs.b)
                    .b(true)
                    .a(defaultOptions)
                    .a(imageView);
        }
    }

    // 加载图片，尺寸取ImageView当前尺寸
    public static void loadImageSizedToView(Context context, ImageView imageView, String imageUrl) {
        String url = imageUrl != null ? imageUrl : "";
        if (!url.contains("http")) {
            loadLocalImage(context, url, imageView);
        } else {
            String newUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            eo glideUrl = new eo(newUrl, new er.a()
                    .a("referer", newUrl)
                    .a());

            au.b(context)
                    .a(glideUrl)
                    .b(imageView.getWidth(), imageView.getHeight())
                    .a(defaultOptions)
                    .a(imageView);
        }
    }


    // 加载图片，使用缓存策略并跳过内存缓存
    public static void loadImageCropped(Context context, ImageView imageView, String imageUrl) {
        String url = imageUrl != null ? imageUrl : "";
        if (!url.contains("http")) {
            loadLocalImage(context, url, imageView);
        } else {
            String newUrl = url.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            eo glideUrl = new eo(newUrl, new er.a()
                    .a("referer", newUrl)
                    .a());

            au.b(context)
                    .a(glideUrl)
                    .a(cs.b)
                    .b(true)
                    .a(defaultOptions)
                    .a(imageView);
        }
    }

    // 加载本地图片的通用方法
    public static void loadLocalImage(Context context, String imagePath, ImageView imageView) {
        au.b(context)
                .a(imagePath)
                .a(defaultOptions)
                .a(imageView);
    }

    // 加载资源图片的通用方法
    public static void loadResourceImage(Context context, int resourceId, ImageView imageView) {
        au.b(context)
                .a(resourceId)
                .a(imageView);
    }

    // 加载资源图片的通用方法
    public static void loadResourceImage(int resourceId, ImageView imageView) {
        au.b(imageView.getContext())
                .a(resourceId)
                .a(imageView);
    }

    // 加载Uri图片
    public static void loadUriImage(Context context, Uri imageUri, ImageView imageView) {
        au.b(context)
                .a(imageUri)
                .a(imageView);
    }

    // 加载圆角图片
    public static void loadRoundedImage(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            eo glideUrl = new eo(newUrl, new er.a()
                    .a("referer", newUrl)
                    .a());

            au.b(context)
                    .a(glideUrl)
                    .a(iv.b(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                            .a(R.drawable.delogo))
                    .a(imageView);
        }

    }

    public static void loadRoundedImageSmall(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            au.b(context)
                    .a(R.drawable.delogo)
                    .a(imageView);
            return;
        }

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            eo glideUrl = new eo(newUrl, new er.a()
                    .a("referer", newUrl)
                    .a());

            au.b(context)
                    .a(glideUrl)
                    .a(iv.b(new RoundedCornersTransformation(DensityUtil.dpToPx(context,10), 0, RoundedCornersTransformation.CornerType.ALL))
                            .a(R.drawable.delogo))
                    .a(cs.b)  // 添加缓存策略
                    .a(imageView);
        }
    }

    /**
     * 加载方法重载
     */
    public static void loadRoundedImageSmall(ImageView imageView, String imageUrl) {
        loadRoundedImageSmall(imageView.getContext(), imageView, imageUrl);
    }

    public static void loadRoundedImageMedium(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            au.b(context)
                    .a(R.drawable.delogo)
                    .a(imageView);
            return;
        }

        if (!imageUrl.contains("http")) {
            loadLocalImage(context, imageUrl, imageView);
        } else {
            String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
            eo glideUrl = new eo(newUrl, new er.a()
                    .a("referer", newUrl)
                    .a());

            au.b(context)
                    .a(glideUrl)
                    .a(iv.b(new RoundedCornersTransformation(DensityUtil.dpToPx(context,5), 0, RoundedCornersTransformation.CornerType.ALL))
                            .a(R.drawable.delogo))
                    .a(imageView);
        }
    }

    public static void setBackgroundResource(Context context, View view, Integer resourceId) {
        if (resourceId == null) return;

        au.b(context)
                .a(resourceId)
                .a(iv.b(new ContextTransform(context)))
                .a(new jf<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, jk<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    public static void loadImageScaledToWidth(Context context, ImageView imageView, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        String newUrl = imageUrl.replace(AppConfig.OSS_D1_DOMAIN, AppConfig.OSS_D1_BUCKET + ".muma.com");
        eo glideUrl = new eo(newUrl, new er.a()
                .a("referer", newUrl)
                .a());

        au.b(context)
                .a(glideUrl)
                .a(iv.b(new ContextTransform(context)))
                .a(new jf<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, jk<? super Drawable> transition) {
                        int originalWidth = resource.getIntrinsicWidth();
                        int originalHeight = resource.getIntrinsicHeight();
                        int maxWidth = DensityUtil.getScreenSize(context)[0];
                        int adjustedHeight = originalHeight * maxWidth / originalWidth;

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
        eo glideUrl = new eo(newUrl, new er.a()
                .a("referer", newUrl)
                .a());

        au.b(context)
                .a(glideUrl)
                .b(view.getWidth(), view.getHeight())
                .a(iv.b(new BlurTransform(25, 5)))
                .a(new jf<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, jk<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    // 保存或下载图片
    public static void downloadAndSaveImage(Context context, final String imageUrl, final String saveLocalPath) {
        if (imageUrl == null || imageUrl.isEmpty()) return;

        eo glideUrl = new eo(imageUrl, new er.a()
                .a("referer", imageUrl)
                .a());

        au.b(context)
                .a(glideUrl)
                .a(defaultOptions)
                .a(new jf<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, jk<? super Drawable> transition) {
                        Bitmap drawableBitmap = new BitmapUtils().toBitmap(resource);
                        if (drawableBitmap != null) {
                            new BitmapUtils().saveJpeg(drawableBitmap, saveLocalPath);
                        }
                    }
                });
    }

}
