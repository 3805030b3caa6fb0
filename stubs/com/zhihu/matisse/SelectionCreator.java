// Stand-in for Matisse's SelectionCreator (library not served): collects the picker settings, then hands the
// choice over to the system's content picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private final List<Filter> mFilters = new ArrayList<>();
    private int mMaxSelectable = 1;
    private boolean mCapture;
    private CaptureStrategy mCaptureStrategy;
    private ImageEngine mImageEngine;
    private int mThemeId;
    private int mOrientation;
    private int mGridExpectedSize;
    private float mThumbnailScale = 0.5f;
    private boolean mCountable;
    private boolean mAutoHideToolbar;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int themeId) { mThemeId = themeId; return this; }
    public SelectionCreator countable(boolean countable) { mCountable = countable; return this; }
    public SelectionCreator maxSelectable(int maxSelectable) { mMaxSelectable = maxSelectable; return this; }
    public SelectionCreator addFilter(Filter filter) { mFilters.add(filter); return this; }
    public SelectionCreator capture(boolean enable) { mCapture = enable; return this; }
    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) { mCaptureStrategy = captureStrategy; return this; }
    public SelectionCreator restrictOrientation(int orientation) { mOrientation = orientation; return this; }
    public SelectionCreator gridExpectedSize(int size) { mGridExpectedSize = size; return this; }
    public SelectionCreator thumbnailScale(float scale) { mThumbnailScale = scale; return this; }
    public SelectionCreator imageEngine(ImageEngine imageEngine) { mImageEngine = imageEngine; return this; }
    public SelectionCreator autoHideToolbar(boolean enable) { mAutoHideToolbar = enable; return this; }

    /** Opens the system picker for the chosen types; the result comes back to onActivityResult with the request code. */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) return;
        Matisse.sFilters = new ArrayList<>(mFilters);
        Matisse.sMaxSelectable = mMaxSelectable;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> types = new ArrayList<>();
        for (MimeType type : mMimeTypes) types.add(type.toString());
        boolean allImages = true;
        for (String t : types) if (!t.startsWith("image/")) allImages = false;
        intent.setType(allImages ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
