/*
 * Opens a local file in another app by picking a MIME type from its extension and firing an
 * ACTION_VIEW intent. setIntentData decides how the file is exposed: from Android N on as a
 * FileProvider content URI with a read and optional write grant, earlier as a plain file URI.
 * Images, documents and unknown types go through a chooser started as a new task, while audio and
 * video start directly with read-only access.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 描述：文件操作类
 */

public class FileOpenUtil {

    public static Uri getUri(Context context, File f) {
        // Matches the choice setIntentData makes; the authority is the package name plus
        // .fileprovider, which must match a provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return getFileProviderUri(context, f);
        else return Uri.fromFile(f);
    }

    public static Uri getFileProviderUri(Context context, File f) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

    }

    /**
     * 针对Android 7.0以上版本的安装文件和打开文件所需要的Uri的生成
     */
    public static void setIntentData(Context context,Intent intent, String type, File f, boolean writable) {
        // Grant flags are added only on the content-URI branch, and writable adds write access on
        // top of read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getUri(context,f), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else intent.setDataAndType(Uri.fromFile(f), type);

    }

    /**
     * 调用系统应用根据文件后缀打开文件 *
     */
    public static void openFile(Context context, File f) {
        if (!f.exists()) return;

        switch (f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase()) {
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                openAudio(context, f);
                break;
            case "3gp":
            case "mp4":
                openVideo(context, f);
                break;
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
                openWithChooser(context, f, "image/*");
                break;
            case "txt":
                openWithChooser(context, f, "text/plain");
                break;
            case "doc":
            case "docx":
                openWithChooser(context, f, "application/msword");
                break;
            case "xls":
            case "xlsx":
                openWithChooser(context, f, "application/vnd.ms-excel");
                break;
            case "html":
            case "htm":
                openWithChooser(context, f, "text/html");
                break;
            case "apk":
                openWithChooser(context, f, "application/vnd.android.package-archive");
                break;
            case "ppt":
            case "pptx":
                openWithChooser(context, f, "application/vnd.ms-powerpoint");
                break;
            case "pdf":
                openWithChooser(context, f, "application/pdf");
                break;
            case "chm":
                openWithChooser(context, f, "application/x-chm");
                break;
            default:
                openWithChooser(context, f, "*/*");

        }
    }


    public static void openWithChooser(Context context, File f, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the chooser; every chooser type, images
        // included, asks for write access.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setIntentData(context,intent, mime, f, true);
        context.startActivity(Intent.createChooser(intent, "选择浏览工具"));
    }

    public static void openVideo(Context context, File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Audio and video start without NEW_TASK and with read-only access, so these rely on the
        // caller's context being able to start an activity without that flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        setIntentData(context,intent, "video/*", f, false);
        context.startActivity(intent);
    }

    private static void openAudio(Context context, File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        setIntentData(context,intent, "audio/*", f, false);
        context.startActivity(intent);
    }

}
