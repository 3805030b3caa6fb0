/*
 * Matisse picker filter that rejects images below a minimum width and height or above a byte limit
 * by returning an IncapableCause shown as a dialog; returning null accepts the item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;

import com.norroza.online.edu.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述：过滤器
 */

public class ImageSizeFilter extends Filter {

    private int minWidth;

    private int minHeight;

    private int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // Only GIF is listed, so needFiltering runs the size checks just for GIF items and every
        // other type is accepted unchecked.
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // Dimensions come from the bitmap bounds of the content URI and size from the item's byte
        // count; the message is filled with minWidth and maxSize in megabytes, not minHeight.
        if (size.x < minWidth || size.y < minHeight || item.size > maxSize) {
            return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.error_no, minWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
        }
        return null;
    }
}
