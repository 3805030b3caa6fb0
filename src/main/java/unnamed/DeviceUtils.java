/*
 * Static helpers that read device and app facts and trigger platform actions: the app version
 * name, a persistent device identifier, the clipboard, vibration, location-provider state, runtime
 * permissions, phone calls, broadcasts and mini-program launches. loadDeviceId tries three sources
 * in turn: the system setting, then a small file under DirManager's file directory, then a fresh
 * UUID that is written back to that same file. readIdFromFile and saveIdToFile must therefore
 * agree on the path. buildDeviceInfo gathers build fields, the version name and the screen size
 * into one DeviceInfo. User feedback goes through ToastUtils, so ToastUtils.init must have run
 * before any method here that shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.norroza.online.edu.api.bean.request.DeviceInfo;
import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.utils.DirManager;
import com.norroza.online.edu.utils.FileUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Returns the versionName of the running package, or an empty string when that name is null or
     * empty or when the package lookup throws; a thrown exception is logged under the VersionInfo
     * tag.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            if (version != null && version.length() > 0) {
                return version;
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static void copyToClipboard(Context context, String copyInfo) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older android.text ClipboardManager, which holds plain text only; the
        // confirmation toast is shown every time.
        cm.setText(copyInfo);
        ToastUtils.showToast("已复制到手机剪贴板");
    }

    /**
     * Gives the same result as loadDeviceId, and each call repeats the whole lookup, which may
     * read the file.
     */
    public static String getDeviceId(Context context) {
        return loadDeviceId(context);
    }

    public static String loadDeviceId(Context context) {
        // Reads the ANDROID_ID key through Settings.System; an empty value or the literal string
        // "null" counts as missing, and the file copy is tried next.
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("null")) {
            deviceId = readIdFromFile(context);
        }
        //如果仍取不到，那么生成UUID来作为设备的id并保存
        if (TextUtils.isEmpty(deviceId)) {
            // A UUID is generated only when both the setting and the file gave nothing; saving it
            // lets a later file read return the same value instead of a new one.
            deviceId = UUID.randomUUID().toString();
            saveIdToFile(deviceId, context);
        }
        return deviceId;
    }

    private static String readIdFromFile(Context context) {
        // The file is named mmkt inside DirManager's file directory; saveIdToFile builds the
        // identical path, and changing one without the other breaks the persisted fallback.
        String filePath = DirManager.INSTANCE.getFilePath() + File.separator + "mmkt";
        FileUtil fileUtil = new FileUtil();
        return fileUtil.getTextForFile(filePath);
    }

    private static void saveIdToFile(String text, Context context) {
        String filePath = DirManager.INSTANCE.getFilePath() + File.separator + "mmkt";
        FileUtil fileUtil = new FileUtil();
        fileUtil.saveTextToFile(filePath, text);
        new FileUtil().notifySystemToScan(filePath);
    }

    public static void openGuideAttention(String spreadPhone) {
        // spreadPhone is appended to the query string as is, without URL encoding.
        String path = "pages/guideAttention/guideAttention?phone=" + spreadPhone;
        launchMiniProgram(path);
    }

    /**
     * Sends a release-type launch request for a fixed mini-program id through the API object held
     * by MyApplication; launchMiniProgramAs does the same with an id the caller chooses.
     */
    public static void launchMiniProgram(String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "gh_xxxxxxxxxxxx"; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        MyApplication.Companion.getInstance().getWxApi().sendReq(req);
    }

    public static void launchMiniProgramAs(String path, String username) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.path = path;                        //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        MyApplication.Companion.getInstance().getWxApi().sendReq(req);
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The assert is checked only when assertions are enabled; otherwise a missing service
        // shows up as a NullPointerException on the next line.
        assert vibrator != null;
        vibrator.vibrate(milliseconds);
    }

    public static boolean isLocationEnabled(Context context) {
        // True when either the GPS or the network provider is on, so a device with network
        // location only counts as enabled.
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNETWORK = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPS || isNETWORK;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        // Reports the outcome of the XXPermissions request only as toasts; this method returns
        // nothing, so callers learn the result by calling hasPermissions again.
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    // s：已授权或者拒绝的权限列表
                    // isAll：是否已获取     全部权限
                    @Override
                    public void onGranted(List<String> s, boolean isAll) {
                        // isAll false means some of the requested permissions were granted and
                        // others were not.
                        if (isAll) {
                            ToastUtils.showToast("获取权限成功");
                        } else {
                            ToastUtils.showToast("获取权限成功，部分权限未正常授予");
                        }
                    }

                    @Override
                    public void onDenied(List<String> s, boolean isNever) {
                        // isNever marks a permanent denial, which the user can only undo in the
                        // system settings, as the toast says.
                        if (isNever) {
                            ToastUtils.showToast("被永久拒绝授权，请设置中开启权限");
                        } else {
                            ToastUtils.showToast("获取权限失败");
                        }
                    }
                });
    }

    public static void dialPhone(Context appContext, CharSequence text) {
        // Converts the CharSequence to a String and delegates to startDialIntent.
        startDialIntent(appContext, text.toString());
    }

    public static void startDialIntent(Context appContext, String num) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly rather than opening the dialer, so the CALL_PHONE
        // permission has to be granted beforehand.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + num));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context launches into its own task and needs no flag.
        if (!(appContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    public static void sendBroadcastAction(String action, Context context) {
        // Sends an implicit broadcast that carries only the action string, with no extras and no
        // target package.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static DeviceInfo buildDeviceInfo(Context ctx) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // Any exception from these three setters is rethrown unchecked, while the rest of the
        // class logs or prints its failures.
        try {
            deviceInfo.setOperationSystem(Build.VERSION.RELEASE);
            deviceInfo.setDeviceBrand(Build.MANUFACTURER);
            deviceInfo.setDeviceModel(Build.MODEL);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The OperationSystemVersion field receives the app version name from getVersionName, not
        // the OS release.
        deviceInfo.setOperationSystemVersion(DeviceUtils.getVersionName(ctx));
        // getScreenSize is called once for each field; index 1 is taken as the height and index 0
        // as the width.
        deviceInfo.setResolutionHeight(DensityUtil.getScreenSize(ctx)[1]);
        deviceInfo.setResolutionWidth(DensityUtil.getScreenSize(ctx)[0]);

        return deviceInfo;
    }
}
