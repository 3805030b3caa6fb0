/*
 * Downloads one or more files in sequence inside a dialog and, when a single file finishes, tries
 * to open it with the package installer. URLs and target paths sit in two parallel lists indexed
 * by currentIndex. startDownload requests the item at that index through OkHttpUtil under the tag
 * "MessageDialog". progressListener reports back only by posting messages to a main-looper
 * handler, which updates the bars, advances the index, or cancels the tagged request. The
 * constructor already shows the dialog, so tasks are supplied afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.norroza.online.edu.R;
import com.norroza.online.edu.http.OkHttpUtil;
import com.norroza.online.edu.http.ProgressListener;
import com.norroza.online.edu.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloadDialog {

    private LayoutInflater inflater;
    private AlertDialog dialog;
    private Context context;
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private TextView progressText;
    private TextView percentText;
    private Button confirmButton;
    private Button cancelButton;
    private ContentLoadingProgressBar countBar;
    private ProgressBar progressBar;

    //不允许取消下载
    private boolean cancelable = false;
    //默认显示信息内容
    private String titleText = "下载提示";
    private String messageText = "文件下载中,请稍后...";
    private ButtonClickListener clickListener = null;
    //下载文件总数
    private int totalCount = 0;
    //当前下载索引
    private int currentIndex = 0;
    /**
     * Entry i of paths is where entry i of urls is written, so both lists must always have the
     * same length.
     */
    private List<String> paths = new ArrayList<>();
    private List<String> urls = new ArrayList<>();

    public ApkDownloadDialog(Context context) {
        this.context = context;
        initView();
    }

    void initView() {
        inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentView = inflater.inflate(R.layout.download_dialog_layout, null);
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_content);
        progressText = contentView.findViewById(R.id.tv_p1);
        percentText = contentView.findViewById(R.id.tv_p2);
        confirmButton = contentView.findViewById(R.id.bt_cancel);
        cancelButton = contentView.findViewById(R.id.bt_confirm);
        countBar = contentView.findViewById(R.id.gress_count);
        progressBar = contentView.findViewById(R.id.gress_num);

        titleView.setText(titleText);
        messageView.setText(messageText);
        confirmButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before setting the window content because AlertDialog installs its own
        // layout when first shown, which would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(contentView);
    }

    /**
     * @param cancelable 设置是否允许取消下载
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public interface ButtonClickListener {
        public void onClick(View view, int index);
    }

    public void setClickListener(ButtonClickListener listener) {
        clickListener = listener;
    }

    /**
     * Starts a download only when the new task lands at currentIndex, meaning nothing earlier is
     * pending; otherwise the handler reaches it later. Example: with currentIndex 0, the first add
     * gives size 1 and starts, while a second add gives size 2 and waits.
     */
    public void addTask(String url, String path) {
        paths.add(path);
        urls.add(url);
        if (currentIndex == urls.size() - 1) startDownload();
    }

    //设置下载任务
    public void setTasks(ArrayList<String> urls, ArrayList<String> paths) {
        // Keeps the caller's list objects and does not reset currentIndex, so both lists must be
        // longer than the current index or get() throws.
        this.urls = urls;
        this.paths = paths;
        startDownload();
    }


    /**
     * The bt_confirm view reports index 1 and leaves the dialog open; the bt_cancel view reports
     * 2, stops the transfer and always closes the dialog.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_confirm:
                    //取消按钮控件id为bt_confirm
                    if (clickListener != null)
                        clickListener.onClick(cancelButton, 1);
                    break;
                case R.id.bt_cancel:
                    //确定按钮控件id为bt_cancel
                    if (clickListener != null) {
                        handler.sendEmptyMessage(2);
                        clickListener.onClick(confirmButton, 2);
                    }
                    dismissDialog();
                    break;
            }
        }
    };

    /**
     * 下载进度监听
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // A negative byte count or a zero or unknown length gives no percentage, but a done
            // report with non-negative bytes still schedules the advance.
            if (bytesRead < 0 || contentLength <= 0) {
                LogUtil.error("MessageDialog", "下载失败或进度无效");
                if (done && bytesRead >= 0) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
                return;
            }
            //计算百分比并更新组件
            int percent = (int) (bytesRead / (float) contentLength * 100);
            LogUtil.error("MessageDialog", "下载进度=" + percent);
            // Example: 512 of 2048 bytes gives 512 / 2048.0 * 100 = 25; float division avoids the
            // 0 that long division would give before the multiply.
            Message message = new Message();
            message.what = 1;
            message.getData().putInt("progress", percent);
            handler.sendMessage(message);
            // Removing a pending message 0 first keeps a repeated done report from advancing
            // twice; the 2000 ms delay leaves 100% visible before the next step.
            if (done && percent == 100) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    /**
     * Message 1 carries a percent, 0 advances to the next task, 2 cancels; currentIndex is only
     * changed here, on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //更新进度条
                    int pro = msg.getData().getInt("progress");
                    progressBar.setProgress(pro);
                    //比例
                    percentText.setText(String.format("%d%%", pro));

                    break;
                case 0:
                    //注意索引不要越界
                    currentIndex++;
                    progressText.setText(String.format("%d/%d", currentIndex, urls.size()));
                    if (currentIndex < urls.size()) startDownload();
                    else {
                        dismissDialog();
                        // Installation is tried only for a single-task batch and always uses
                        // paths.get(0).
                        if (urls.size() == 1) try {
                            installApk();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    try {
                        // Uses the same tag as startDownload, then deletes the partial file of the
                        // item in progress.
                        OkHttpUtil.getInstance().cancelTag("MessageDialog");
                        new FileUtil().delete(paths.get(currentIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Drops a pending advance so a download that finished just before the cancel
                    // does not start the next task.
                    handler.removeMessages(0);
                    break;
            }
        }
    };

    private void startDownload() {
        progressText.setText(String.format("%d/%d", currentIndex, urls.size()));
        progressBar.setProgress(0);
        OkHttpUtil.getInstance().requestAsyncDownLoad(urls.get(currentIndex), "MessageDialog", progressListener, paths.get(currentIndex));
    }


    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    private void dismissDialog() {
        if (context == null) dialog = null;
        else if (dialog != null && dialog.isShowing()) dialog.dismiss();

    }

    /**
     * Asks the system to scan the file, then opens it only if it exists and its path ends with
     * apk; a failed start shows the install_err toast instead of throwing.
     */
    private void installApk() {
        FileUtil fileUtil = new FileUtil();
        //通知系统扫描文件
        fileUtil.notifySystemToScan(paths.get(0));
        if (fileUtil.isExists(paths.get(0)) && paths.get(0).endsWith("apk")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Before Android N a plain file URI is passed; from N on, exposing file URIs to
                // other apps fails, so a FileProvider content URI with a read grant is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(paths.get(0))), "application/vnd.android.package-archive");

                } else {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(paths.get(0)));
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showResToast(R.string.install_err);
            }
        }

    }

}
