// Stand-in for Matisse (library not served): entry point of the image picker; the choosing is done by the
// system's content picker and the result is read back as file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    static Context sAppContext;
    static List<Filter> sFilters = new ArrayList<>();
    static int sMaxSelectable = Integer.MAX_VALUE;

    private final WeakReference<Activity> mContext;
    private final WeakReference<Fragment> mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
        sAppContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mContext.get();
    }

    Fragment getFragment() {
        return mFragment.get();
    }

    /** The Uris the picker returned (one or several). */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) return uris;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * File paths of the picked items that pass the selection's filters, at most maxSelectable of them. Content the
     * provider holds no file for is copied into the app's cache. Null when nothing was returned.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = obtainResult(data);
        if (data == null) return null;
        List<String> paths = new ArrayList<>();
        Context context = sAppContext;
        for (Uri uri : uris) {
            if (paths.size() >= sMaxSelectable) break;
            if (context != null && refused(context, uri)) continue;
            String path = toPath(context, uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static boolean refused(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        long size = 0;
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) size = c.getLong(0);
            } catch (RuntimeException ignored) {
            }
        } else if (uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        }
        Item item = new Item(resolver.getType(uri), uri, size);
        for (Filter filter : sFilters) {
            IncapableCause cause = filter.filter(context, item);
            if (cause != null) {
                if (cause.getForm() != IncapableCause.NONE && cause.getMessage() != null) {
                    Toast.makeText(context, cause.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    private static String toPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (context == null) return null;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException ignored) {
        }
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
        } catch (IOException | SecurityException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
