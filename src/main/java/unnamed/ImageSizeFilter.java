package unnamed;

import android.content.Context;
import android.graphics.Point;

import com.norroza.online.edu.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述：过滤器
 */

public class ImageSizeFilter extends BaseFilter {

    private int minWidth;

    private int minHeight;

    private int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> getSupportedTypes() {
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!b(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.a(context.getContentResolver(), item.a());
        if (size.x < minWidth || size.y < minHeight || item.d > maxSize) {
            return new IncapableCause(1, context.getString(R.string.error_no, minWidth, String.valueOf(PhotoMetadataUtils.a(maxSize))));
        }
        return null;
    }
}
