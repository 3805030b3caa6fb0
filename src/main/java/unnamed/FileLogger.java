/*
 * Appends timestamped lines to one log file per day under a log directory, passing each line
 * through CommandCipher.shiftChars before it is written. Both writeLog overloads lead into
 * appendLog. appendLog first prunes old day files through cleanOldLogs, then builds the line. When
 * the day's file is empty or absent, it puts a device-info header from buildDeviceInfo in front,
 * and it appends the bytes as UTF-8. The single instance holds no fields, so calls share only the
 * directory on disk.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.utils.DirManager;
import com.norroza.online.edu.utils.FileUtil;
import com.norroza.online.edu.utils.GsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private static final String TAG = "bbh";
    //定义一个静态FileLogger
    private static FileLogger instance;
    //私有构造
    private FileLogger() {
    }
    /*
     * 此类中的方法为一静态方法，可以通过类名直接调用，无需产生一个新的对象
     * 返回实例
     */
    public synchronized static FileLogger getInstance() {
        // The synchronized modifier holds the class lock here, so concurrent first calls still
        // create only one instance.
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }
    /**
     * 写入日志到文件
     *
     * @param content：内容
     */
    public void writeLog(String content,Context context) {
        appendLog(content,context,DirManager.INSTANCE.getLogPath());
    }
    public void writeLog(String content) {
        String fileDirFull = DirManager.INSTANCE.getLogPath();
        // Uses the application Context, so each line is tagged with the application class name
        // rather than a caller's class.
        Context context=MyApplication.Companion.getInstance().getApplicationContext();
        appendLog(content,context,fileDirFull);
    }
    /**
     * 写入日志到文件
     *
     * @param content ：内容
     * @return 是否写入成功
     */
    public boolean appendLog(String content,Context context,String fileDirFull) {
        try {
            // Pruning runs before the null check, so even a call with null content can delete old
            // files. Pruning failures are printed and ignored so the write still goes ahead.
            cleanOldLogs(fileDirFull);//删除最旧的日志 最近是保留一周
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == content) {
            return false;
        }
        long ctime = System.currentTimeMillis(); // 获取当前时间
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curDate = formatDate.format(new Date(ctime));
        // Each line holds the Context's runtime class name, two spaces, a yyyy-MM-dd HH:mm:ss
        // time, a full-width colon, the content and CRLF.
        String strLog = context.getClass().getName() + "  " + formatTime.format(new Date(ctime)) + "：" + content + "\r\n";
        strLog = new CommandCipher().shiftChars(strLog,168);

        try {
            // There is one file per calendar day, named yyyyMMdd.log, so every write on the same
            // day appends to the same file.
            String strDir = fileDirFull + File.separator + curDate + ".log";
            File flog = new File(strDir);
            // length() is 0 both for an empty file and for one that does not exist yet, so the
            // header becomes the first bytes of each day's file. The header is shifted on its own
            // and placed before the current line.
            if (flog.length() < 1) {
                String log = context.getClass().getName() + "  " + formatTime.format(new Date(ctime)) + "：" + buildDeviceInfo(context) + "\r\n";
                log = new CommandCipher().shiftChars(log,168);
                strLog=log+strLog;
            }
            // The file is opened in append mode so earlier lines are kept. Any I/O failure returns
            // false.
            FileOutputStream fout = new FileOutputStream(flog, true);
            fout.write(strLog.getBytes("UTF-8"));
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * *清除过期日志
     *
     */
    private static void cleanOldLogs(String fileDirFull) {
        long ctime = System.currentTimeMillis(); // 获取当前时间
        long ltime = 0;
        //如果文件夹不存在则创建文件夹
        String cacheDir = fileDirFull;
        File dirFile = new File(cacheDir);
        if (!dirFile.exists()) {
            // mkdir creates only the last directory level. If it fails, cleanup is skipped.
            if (!dirFile.mkdir()) {
                return;
            }
        }
        //删除最旧的日志
        File[] files = dirFile.listFiles();
        // Nothing is deleted while the directory holds seven entries or fewer, whatever their age.
        if (null != files && files.length > 7) {
            for (File f : files) {
                try {
                    // A name such as yyyyMMdd.log is cut before ".log" and parsed with the
                    // yyyyMMdd pattern. A name that fails to parse throws, is printed, and only
                    // that entry is skipped.
                    ltime = DateUtils.parseDate(f.getName().contains(".log") ? f.getName().split(".log")[0] : f.getName(),
                            "yyyyMMdd");
                    // The limit is 7*24*3600*1000 = 604,800,000 ms, and the trailing L makes the
                    // last multiplication long. A file dated eight days ago exceeds it and is
                    // deleted.
                    if (ctime - ltime > 1 * 7 * 24 * 3600 * 1000l) { //保留一周时间日志
                        new FileUtil().delete(f);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 生成日志头，包括日志名和系统信息
     *
     * @param context 上下文
     * @return 返回生成日志头，包括日志名和系统信息
     */
    private String buildDeviceInfo(Context context) {
        // Builds a header block between &start--- and &end--- markers with the OS release,
        // manufacturer, model and ABI lists serialized to JSON by GsonUtil. On API 21 and up, the
        // 32- and 64-bit ABI lists are reported separately.
        StringBuilder sb = new StringBuilder();
        sb.append("&start---\r\n");
        sb.append("用户名：\r\n");
        sb.append("AppVerName：" + "4.3.10" + "\r\n");
        sb.append("OSVer：" + Build.VERSION.RELEASE + "\r\n");
        sb.append("手机制造商：" + Build.MANUFACTURER + "\r\n");
        sb.append("手机名称：" + Build.MODEL + "\r\n");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb.append("CPU32：" + GsonUtil.toJson(Build.SUPPORTED_32_BIT_ABIS) + "\r\n");
            sb.append("CPU64：" + GsonUtil.toJson(Build.SUPPORTED_64_BIT_ABIS) + "\r\n");
        } else {
            sb.append("CPU3：" + GsonUtil.toJson(Build.SUPPORTED_ABIS) + "\r\n");
            sb.append("CPU4：" + Build.CPU_ABI + "\r\n");
            sb.append("CPU5：" + Build.CPU_ABI2 + "\r\n");
        }
        sb.append("&end---\r\n");
        return sb.toString();
    }
}
