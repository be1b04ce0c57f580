/*
 * Decides at launch whether the privacy agreement still needs handling, from the "sp_url_type"
 * config, the "mellerel_users_privacy" platform setting and the stored read and new-agreement
 * flags. If handling is needed, it calls MelleRel.init with itself as listener and collects the
 * "init" and "checkPAStatus" results in onMelleRel. Only once both have succeeded does realInit
 * start MainActivity, with the init result attached. An init code of -1 or a status code other
 * than 1 exits the process. In every other case realInit runs at once from onCreate.
 */
package com.elvano.shjh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.bcore.platform.internal.PlatformConfig;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.openapi.OnMelleRelListener;
import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.AppUtils;
import com.yz.unity.YzSDK;
import com.yz.unity.YzSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry screen shown before MainActivity. It runs MelleRel.init when the privacy agreement still
 * needs handling, and otherwise starts MainActivity directly.
 */
public class PrivacyActivity extends Activity implements OnMelleRelListener {

    public static final String TAG = "shjh";
    /**
     * Caches only a true value; while false, each isRead call reads preferences again.
     */
    private boolean isRead;
    /**
     * The saved init callback, which realInit hands to MainActivity to replay.
     */
    private String savedModuleName;
    private String savedMethodName;
    private String savedResult = null;
    /**
     * Set only in onMelleRel; callBackInit proceeds only when this flag and
     * hasReceivePaStatusCallBack are both true.
     */
    public boolean hasReceiveInitCallBack = false;

    public boolean hasReceivePaStatusCallBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "PrivacyActivity onCreate");
        // Defaults to "1" when the config has no "sp_url_type" entry.
        String privacyMode =
                ConfigHandler.getInstance()
                        .getConfigInfo("sp_url_type", "1");
        if ("1".equals(privacyMode)) {
            if (isOpenUserPrivacy()) {
                checkUserAgreement(this);
            }
        }

        if (isOpenUserPrivacy() && "1".equals(privacyMode)) {
            // Runs the init path when the agreement has not been read yet or a newer one is
            // flagged.
            if (!isRead() || hasNewPA()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MelleRel.init(PrivacyActivity.this, PrivacyActivity.this);
                    }
                });
            } else {
                realInit();
            }
        } else {
            realInit();
        }
    }

    public boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private void checkUserAgreement(Activity activity) {
        // The local privacy.json is checked only when no agreement URL is stored, but the remote
        // URL request runs in both cases.
        String agreementUrl = activity.getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE).getString("privacyPAUrl", "");
        if (TextUtils.isEmpty(agreementUrl)) {
            getLocalUserAgreement(activity);
        }

        PlatformHttp.getUserAgreementUrl(activity);
    }


    private void getLocalUserAgreement(Activity activity) {
        String privacyJson = AppUtils.readFileToString(activity, "privacy.json");

        BCoreLog.d("PAConfig");
        BCoreLog.d(privacyJson);

        PlatformHttp.checkPAConfig(privacyJson, activity);
    }

    private Boolean isOpenUserPrivacy() {
        // The maps for types "0" and "1" are not merged: "1" is used only when "0" is missing or
        // empty.
        Map<String, String> sdkInfoMap = PlatformConfig.getInstance().getMapBySdkType("0");
        Map<String, String> loginTypeMap = PlatformConfig.getInstance().getMapBySdkType("1");
        Map<String, String> allConfigMap = new HashMap<>();
        if (sdkInfoMap != null && !sdkInfoMap.isEmpty()) {
            allConfigMap.putAll(sdkInfoMap);
        } else if (loginTypeMap != null && !loginTypeMap.isEmpty()) {
            allConfigMap.putAll(loginTypeMap);
        }
        // A missing value counts as enabled; for example, absent or "1" gives true, while "0"
        // gives false.
        if (allConfigMap.get("mellerel_users_privacy") == null ||
                "1".equals(allConfigMap.get("mellerel_users_privacy"))) {
            return true;
        } else {
            return false;
        }
    }


    private boolean hasNewPA() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        // Defaults to false, so no newer agreement is assumed until the key is written.
        return prefs.getBoolean("hasNewPA", false);
    }

    private boolean isRead() {
        if (isRead) {
            return true;
        }

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        isRead = prefs.getBoolean("isRead", false);
        return isRead;
    }

    // Starts the game only once both the init and the PA status callbacks have arrived
    void callBackInit(){
        Log.d(TAG,"callBackInit hasReceiveInitCallBack:" + hasReceiveInitCallBack + " hasReceivePaStatusCallBack:" + hasReceivePaStatusCallBack);
        if(!hasReceiveInitCallBack){
            return;
        }
        if(!hasReceivePaStatusCallBack){
            return;
        }
        // Both callbacks call this method, so their arrival order does not matter. If the PA
        // status comes first, the method returns early; when init follows, both flags are true and
        // the game starts.
        realInit();
    }

    void realInit() {
        Log.d(TAG, "同意隐私协议，启动MainActivity");
        Intent intentToMainActivity = new Intent();
        Log.d(TAG, "savedModuleName启动MainActivity");
        // Extras are attached only after an init callback has been saved. A direct realInit from
        // onCreate sends none, and MainActivity then replays nothing.
        if(!isNullOrEmpty(savedModuleName)){
            ArrayList<String> savedValues = new ArrayList<>();
            savedValues.add(savedModuleName);
            savedValues.add(savedMethodName);
            savedValues.add(savedResult);
            intentToMainActivity.putStringArrayListExtra("savedValues",savedValues);
        }
        intentToMainActivity.setClass(this, MainActivity.class);
        startActivity(intentToMainActivity);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    public void onPrivateRejected() {
        Log.i(TAG, "拒绝隐私协议,退出游戏");
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onMelleRel(String moduleName, String funcName, String result) {
        Log.d(TAG, "moduleName：" + moduleName +
                "\nfuncName：" + funcName + "\nresult：" + result);
        if (moduleName.equals("platform") && funcName.equals("init")) {
            JSONObject resultJson = JsonUtils.parseObject(result);
            // Only code -1 counts as failure; every other code is treated as success and saved.
            int status = resultJson.getIntValue("code");
            if (status == -1) {
                Log.d("MelleRel", "初始化失败" + status + ":" + resultJson.getString("msg"));
                onPrivateRejected();
            } else {
                savedModuleName = moduleName;
                savedMethodName = funcName;
                savedResult = result;
                hasReceiveInitCallBack = true;
                callBackInit();
            }
        } else if (moduleName.equals("platform") && funcName.equals("checkPAStatus")) {
            JSONObject resultJson = JsonUtils.parseObject(result);
            int status = resultJson.getIntValue("code");
            // Only code 1 means accepted. Any other code exits before the Unity message below is
            // sent.
            if (status == 1) {
                Log.i(TAG, "已同意隐私协议，等待初始化回调！");
                hasReceivePaStatusCallBack = true;
                callBackInit();
            } else {
                onPrivateRejected();
            }
            // The status result is forwarded to Unity after local handling, whereas the init
            // result is not forwarded here and is instead replayed by MainActivity.
            UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(), YzSDK.getMethodName(),
                    YzSDKUtils.getCallBackJson(moduleName, funcName, result));
        } else {
            Log.d("MelleRel", "其他模块方法的监听结果");
            // Results from other modules or functions go straight to Unity without local handling.
            UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(), YzSDK.getMethodName(),
                    YzSDKUtils.getCallBackJson(moduleName, funcName, result));
        }
    }
}
