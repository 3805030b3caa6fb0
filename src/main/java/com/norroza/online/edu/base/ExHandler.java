/*
 * Uncaught-exception handler that turns a crash into a text report, sends or stores it, and then
 * passes the crash on. uncaughtException builds the report with fomatCrashInfo. It posts the
 * report to the API log endpoint when the configured host contains a fixed domain, and writes it
 * through FileLogger otherwise. It then logs the report and finally calls the handler that was the
 * default when this object was built. The posting path calls removeAll on the application whether
 * the request succeeds or fails.
 */
package com.norroza.online.edu.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.norroza.online.edu.api.Api;
import com.norroza.online.edu.http.BaseResp;
import com.norroza.online.edu.http.NetCallBack;
import com.norroza.online.edu.http.OkHttpUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.FileLogger;
import unnamed.Md5Util;
import unnamed.PrefsCache;
import unnamed.DeviceUtils;

public class ExHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read once at construction, so create this object before installing it as the default
     * handler; it then holds the previous handler rather than itself.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    public static final String TAG = "CatchExcep";
    private MyApplication application;

    public ExHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        final String crashReport = fomatCrashInfo(ex, application);

        String host = new Api().getHOST();
        if (host.contains("www.eduhost.example") ) {
            commitErr(crashReport);
        } else  {
            FileLogger.getInstance().writeLog(crashReport, application.getApplicationContext());
        }
        Log.e(TAG ,crashReport );

        // Delegating last lets the previous handler do its usual crash handling after the report
        // has been handed off.
        if(mDefaultHandler != null){
            mDefaultHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * Looks only at the top task: true when its top activity belongs to this app's package, false
     * otherwise or when no task is returned.
     */
    public boolean isAction(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos  = am.getRunningTasks(1);
        if(!runningTaskInfos.isEmpty()){
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if(topActivity.getPackageName().equals(context.getPackageName())){
                return true;
            }else{
                return false;
            }

        }
        return false;
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                MyApplication.Companion.getInstance().removeAll();
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * Null gives the fixed text "ex is null". Otherwise the report is a block between "&start---"
     * and "&end---" with CRLF line ends. It holds the log time, app version, OS release,
     * manufacturer, model, the exception's toString, an MD5 of the full stack-trace text and the
     * stack trace itself in braces.
     */
    public static String fomatCrashInfo(Throwable ex, Context context) {
        if (ex == null) {
            return "ex is null";
        }

        String logBriefTime = "logTime:" + DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        String exceptionInfo = "exception:" + ex.toString();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        // Identical stack traces produce identical digests, so repeated crashes can be matched by
        // this line.
        String logMD5 = "crashMD5:" + Md5Util.md5Text(stringWriter.toString());
        String logDump = "crashDump:{" + stringWriter.toString() + "}";
        printWriter.close();

        String versionInfo = "V:" + DeviceUtils.getVersionName(context);
        String os = "OS:" + Build.VERSION.RELEASE;
        String company = "品牌:" + android.os.Build.MANUFACTURER;
        String phoneName = "类型:" + Build.MODEL;

        StringBuilder builder = new StringBuilder();
        builder.append("&start---\r\n")
                .append(logBriefTime + "\r\n")
                .append(versionInfo + "\r\n")
                .append(os + "\r\n")
                .append(company + "\r\n")
                .append(phoneName + "\r\n")
                .append(exceptionInfo + "\r\n")
                .append(logMD5 + "\r\n")
                .append(logDump + "\r\n")
                .append("&end---\r\n\r\n\r\n");
        return builder.toString();
    }

    /**
     * Sends the report as the content field of a JSON body, with the cached token passed to
     * requestPostJson. A JSONException while building the body is printed and an empty object is
     * sent.
     */
    private void commitErr(String info) {
        String token = PrefsCache.getInstance().getString("token");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().requestPostJson(new Api().getPOST_LOG(), TAG, new NetCallBack() {
            @Override
            public void OnSuccess(BaseResp response) {
                application.removeAll();
            }

            @Override
            public void OnFailed(String data, int code) {
                application.removeAll();
            }

        }, token, jsonObject.toString());
    }

}
