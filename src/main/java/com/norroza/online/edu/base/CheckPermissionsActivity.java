/*
 * Base activity that asks for a set of runtime permissions, storage read and write by default, and
 * calls the permissionOk hook once they are all held. Below API 23, on the device or in the target
 * SDK, it calls permissionOk straight away. Otherwise onCreate and every onRestart look for
 * missing permissions, request them through reflected Activity methods, and handle the reply in
 * onRequestPermissionsResult. A denial shows a non-cancelable dialog that either finishes the
 * activity or opens the app's settings page, and coming back from there runs the check again
 * through onRestart.
 */
package com.norroza.online.edu.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.norroza.online.edu.R;
import com.norroza.online.edu.view.UIActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CheckPermissionsActivity extends UIActivity implements permissionResultOk  {

    /**
     * Request code matched in onRequestPermissionsResult; replies carrying other codes are ignored
     * here.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * Cleared after a denial. Only onCreate reads it; onRestart checks regardless.
     */
    private boolean isNeedCheck = true;

    private String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        } else  {
            permissionOk();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * needPermissions is read in onCreate and onRestart, so a new list takes effect on the next of
     * those calls.
     */
    public void setNeedPermissions(String[] needPermissions) {
        this.needPermissions = needPermissions;
    }

    /**
     * Any Throwable from the reflected calls is printed and swallowed, and in that case neither
     * the request nor permissionOk happens.
     */
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                permissionOk();
            } else  {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    // getMethod finds the public Activity method by name and signature; the array
                    // and the request code are passed as its two arguments.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
                else {
                    permissionOk();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A permission is listed when checkSelfPermission does not report it granted or when
     * shouldShowRequestPermissionRationale returns true. Below API 23, or if reflection throws,
     * the list comes back empty or partly filled rather than null.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method method = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
                    Method method2 = getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                    if ((Integer) method.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) method2.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Also returns true for an empty array, so an empty reply is treated as all granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            } else {
                permissionOk();
            }
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示信息));
        builder.setMessage(getString(R.string.权限缺失提示));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            finish();
        });

        builder.setPositiveButton(R.string.setting, (dialog, which) -> {
            startAppSettings();
        });

        // Not cancelable, so the user has to pick cancel, which finishes the activity, or
        // settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void permissionOk(){

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the event; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            checkPermissions(needPermissions);
        } else  {
            permissionOk();
        }

    }

}
