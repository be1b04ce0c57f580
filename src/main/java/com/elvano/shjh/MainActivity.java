/*
 * Hosts the Unity player as the game screen. On creation it initialises YzSDK and, if
 * PrivacyActivity passed a saved init result in the "savedValues" extra, resends that result to
 * Unity from a background thread until YzSDK reports it was received. Each lifecycle, result and
 * permission override passes its call on to MelleRel.lifecycle after the superclass has handled
 * it. The public helpers read the stored privacy flag, check or open notification settings in a
 * way that depends on the API level, and create a file under app-specific external storage.
 */
package com.elvano.shjh;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.shjh.notchtools.NotchTools;
import com.yz.unity.YzSDK;
import com.yz.unity.YzSDKUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Launched by PrivacyActivity once the privacy step is done; it forwards every lifecycle callback
 * to MelleRel.lifecycle.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Log tag with the same value as PrivacyActivity.TAG, so the two screens log under one tag.
     */
    private static final String TAG = "shjh";
    /**
     * Names of hidden AppOpsManager members that isNotificationEnabled looks up by reflection on
     * API 19–23.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i(TAG, "MainActivity onCreate");
        super.onCreate(bundle);
        // An existing task was brought to the front; this extra instance is not needed
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        Log.i(TAG, "MainActivity YzSDK.init");
        // YzSDK is initialised before any saved result is replayed, because the replay thread
        // reads YzSDK state.
        YzSDK.init(this);

        // PrivacyActivity.realInit fills this list in the order module, function, result, and the
        // result entry may be null; the indexing below expects all three entries.
        ArrayList<String> savedValues = getIntent().getStringArrayListExtra("savedValues");
        if(savedValues!=null){
            Log.i(TAG, "repeat init callback");
            saveInitCallBack(savedValues.get(0),savedValues.get(1),savedValues.get(2));
        }

        Log.i(TAG, "YzSDK.init");
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
    }

    // Resends the init callback to Unity every 100 ms until the SDK reports it was received
    public static void saveInitCallBack(final String moduleName, final String funcName, final String result) {
        BCoreLog.e(TAG,"saveInitCallBack begin");
        new Thread() {
            @Override
            public void run() {
                // The loop ends only when YzSDK reports the callback was received. While the game
                // object or method name is empty it sends nothing but keeps polling. For example,
                // with names set and an acknowledgement after 350 ms, the message goes out about
                // four times, at roughly 0, 100, 200 and 300 ms.
                while (!YzSDK.hasReceiveInitCallBack()) {
                    if (!TextUtils.isEmpty(YzSDK.getGameObjectName()) && !TextUtils.isEmpty(YzSDK.getMethodName())) {
                        UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(), YzSDK.getMethodName(), YzSDKUtils.getCallBackJson(moduleName,funcName,result));
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Reads the same "isRead" key as PrivacyActivity.isRead, but defaults to true when the key has
     * never been written.
     */
    public boolean isPAPassed(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        return prefs.getBoolean("isRead", true);
    }

    /**
     * Picks a check by API level. Any exception in a branch returns true, so true means either
     * enabled or undetermined.
     */
    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                NotificationManager systemService = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Log.d(TAG, "系统版本大于24 调用 NotificationManager.areNotificationsEnabled");
                // API 24 and above have a public query, so no reflection is needed here.
                return systemService.areNotificationsEnabled();
            } catch (Exception e) {
                return true;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOps = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
                String pkg = getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
                    Class<?> appOpsClass = AppOpsManager.class;
                    // Looks up checkOpNoThrow with the signature (int op, int uid, String
                    // packageName), matching the invoke arguments below.
                    Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                    // The field is static, so the object argument to get is ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    Log.d(TAG, "系统版本：19-24 调用 AppOpsManager.checkOpNoThrowMethod");
                    // Only MODE_ALLOWED counts as enabled, and any other mode returns false.
                    return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    return true;
                }
            } else {
                Log.d(TAG, "系统版本低于19 默认通知权限为打开状态");
                // There is no app-ops check below API 19, so notifications are reported as on.
                return true;
            }
        }
    }

    /**
     * API 26 and above use the public action with EXTRA_APP_PACKAGE. Older versions use the same
     * action string with "app_package" and "app_uid" extras. If either launch throws, for example
     * when no activity handles the intent, the app's details screen opens instead.
     */
    public void OpenNotificationSetting(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "系统版本大于26 跳转应用通知设置");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
                startActivity(intent);
            } else {
                Log.d(TAG, "系统版本小于26 跳转应用通知设置");
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "跳转应用通知设置出现异常，跳转应用设置");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI tells the details screen which app to show.
            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Each override below calls the superclass first, then the MelleRel.lifecycle method of the
     * same name with the same arguments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MelleRel.lifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MelleRel.lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MelleRel.lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MelleRel.lifecycle.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MelleRel.lifecycle.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MelleRel.lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MelleRel.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MelleRel.lifecycle.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelleRel.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MelleRel.lifecycle.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRel.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the absolute path of path/fileName under the app's external files directory and
     * creates the directory and an empty file when they are missing. An existing file is returned
     * as it is, untouched. For example, with an external directory "/x", path "logs" and fileName
     * "a.txt", it returns "/x/logs/a.txt". It returns null when storage is not mounted, creation
     * fails or anything throws. It relies on UnityPlayer.currentActivity being set.
     */
    public static String createFile(String path, String fileName) {
        String filePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
                String dirPath = null;
                if (file!=null){
                    // The trailing separator lets fileName be appended directly.
                    dirPath = file.getAbsolutePath()+File.separator+path+File.separator;
                }
                file = new File(dirPath);
                if(file.exists()){
                    filePath = dirPath+fileName;
                    File fileS = new File(filePath);
                    if(!fileS.exists()){
                        try {
                            boolean status = fileS.createNewFile();
                            // A false result from createNewFile falls through to the final null
                            // return.
                            if (status) {
                                return filePath;
                            }
                        } catch (IOException e) {
                            Log.e(TAG,filePath);
                            e.printStackTrace();
                        }
                    }else {
                        return filePath;
                    }
                }else {
                    // mkdirs also creates any missing parent directories.
                    boolean mkdirs = file.mkdirs();
                    if(mkdirs){
                        filePath = dirPath+fileName;
                        File fileS = new File(filePath);
                        if(!fileS.exists()){
                            try {
                                boolean status = fileS.createNewFile();
                                if (status) {
                                    return filePath;
                                }
                            } catch (IOException e) {
                                Log.e(TAG,filePath+e.toString());
                                e.printStackTrace();
                            }
                        }else {
                            return filePath;
                        }
                    }else {
                        Log.e(TAG, "dir " + dirPath + " create failed");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        } else {
            Log.d(TAG, "sd card not exist");
        }
        return null;
    }

    /**
     * Returns false unconditionally.
     */
    public static Boolean IsMobilePhone() {
        return false;
    }
}
