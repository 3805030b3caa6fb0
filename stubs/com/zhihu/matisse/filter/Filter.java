// Stand-in for Matisse's Filter (library not served): decides whether a picked item may be taken.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** The types this filter looks at; other items pass unchecked. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null when the item may be taken, else why not. */
    public abstract com.zhihu.matisse.internal.entity.IncapableCause filter(Context context, Item item);

    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) return true;
        }
        return false;
    }
}
