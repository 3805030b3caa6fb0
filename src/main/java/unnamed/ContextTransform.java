/*
 * Glide bitmap transformation that redraws an image onto a same-size ARGB_8888 bitmap clipped to a
 * rounded rectangle, with a corner radius fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 描述：圆角图片转换
 */

public class ContextTransform extends BitmapTransformation {

    private float radius = 0f;

    public ContextTransform(Context context) {
        this(context, 4);
    }

    public ContextTransform(Context context, int dp) {
        super();
        // Converts dp to pixels with the system display density, not the passed context; density
        // 2.0 and the default 4 dp give an 8 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result always keeps the source's size.
        return applyRoundedCorners(pool,toTransform);
    }

    private Bitmap applyRoundedCorners(BitmapPool pool, Bitmap source) {
        if(source == null) return null;
        Bitmap output = pool.get(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        // The shader paints source pixels inside the rounded rectangle; ARGB_8888 keeps the
        // cut-off corners transparent.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectf = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectf, radius, radius, paint);
        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }


}
