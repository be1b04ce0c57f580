/*
 * Adapts a push-notification manager to the framework's MobPushBase module contract. A lazily
 * created singleton forwards module calls (user binding, tags, local notifications, stop/restart,
 * icons) to a MobPushManager. Results come back asynchronously through a PushListener, which wraps
 * them as JSON and hands them to MobPushCallback under the function name. Call order matters:
 * attachBaseContext reads is_abroad from the config, appOnCreate initialises MobSDK, and init
 * stores the activity context and registers the listener. Only a "checkPAStatus" callback with
 * code 1 triggers the one-time privacy grant, domain choice and default notification icon, and
 * that step needs the context set by init.
 */
package com.mellerel.formobpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.pushsdk.MobPush;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.mobpush.BcorePushConst;
import com.elvano.bcore.module.mobpush.MobPushBase;
import com.elvano.bcore.module.mobpush.MobPushCallback;
import com.elvano.sdk.mobpush.MobPushManager;
import com.elvano.sdk.mobpush.PushListener;
import com.elvano.sdk.mobpush.config.PushBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobpushImpl extends MobPushBase {

    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * still share one instance.
     */
    private static MobpushImpl _instance;
    /**
     * Set by init; until then it is null, which setNotifyIcon checks for and startMob's icon
     * lookup relies on.
     */
    private Context context;
    private Map<String, String> sdkConfig;
    private String version = "MobPushImpl_1.1.6";

    /**
     * Becomes true at the end of startMob, so later consent callbacks do not submit the grant or
     * reset the icon again.
     */
    private boolean hasRead = false;


    /**
     * Handed to MobPush.setDomainAbroad in startMob; it stays 0 unless the config supplies an
     * integer string.
     */
    private int isAbroad = 0;

    public static synchronized MobpushImpl getInstance() {
        if (_instance == null) {
            _instance = new MobpushImpl();
        }
        return _instance;
    }

    private MobpushImpl() {
        // Only the manager is created here; the listener is attached later in init.
        pushManager = MobPushManager.newInstance();
    }

    /**
     * One overload receives structured PushBean results; the other receives plain string results,
     * such as a registration id.
     */
    PushListener pushListener = new PushListener() {
        @Override
        public void onResult(String funcName, PushBean result, int code) {
            BCoreLog.d("funcName:" + funcName + "  " + code + "  result:" + result.toString());
            // Tag operations get hand-built JSON. For example, tags {"a","b"} with code 1 give
            // data.tags = ["a","b"], while null tags give an empty string as data.
            if (funcName == BcorePushConst.ADDTAGS || funcName == BcorePushConst.DELETETAGS || funcName == BcorePushConst.CLEANTAGS || funcName == BcorePushConst.GETTAGS) {

                JSONObject json = new JSONObject();
                try {
                    json.put("code", code);
                    json.put("msg", code == 1 ? "成功" : "失败");
                    if (result.tags != null) {
                        JSONObject dataJson = new JSONObject();
                        JSONArray array = new JSONArray(result.tags);
                        dataJson.put("tags", array);
                        json.put("data", dataJson);
                    } else {
                        json.put("data", "");
                    }
                    MobPushCallback.getInstance().pushCallback(funcName, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // All other PushBean results are serialised by Gson with the whole bean as data
                // and the code passed through unchanged.
                DataBean dataBean = new DataBean();
                dataBean.setCode(code);
                dataBean.setMsg(code == 1 ? "成功" : "失败");
                dataBean.setData(result);
                String message = new Gson().toJson(dataBean);

                // A bindUser result yields two callbacks. "bindUser" carries an inverted code (1
                // becomes 0, anything else becomes 1), and "bindAlias" carries the original code,
                // so the two listeners see opposite success values.
                if ("bindUser".equals(funcName)) {
                    DataBean dataBeanBindUser = new DataBean();
                    dataBeanBindUser.setCode(code == 1 ? 0 : 1);
                    dataBeanBindUser.setMsg(code == 1 ? "成功" : "失败");
                    dataBeanBindUser.setData(result);
                    String bindUserMessage = new Gson().toJson(dataBeanBindUser);
                    MobPushCallback.getInstance().pushCallback("bindUser", bindUserMessage);
                    MobPushCallback.getInstance().pushCallback("bindAlias", message);

                } else {
                    MobPushCallback.getInstance().pushCallback(funcName, message);
                }
            }
        }

        @Override
        public void onResult(String funcName, String regId, int code) {
            BCoreLog.d("funcName:" + funcName + "  " + code + "  result:" + regId);
            // Here msg carries the function name instead of a success text, and data is the raw
            // string.
            StringBean dataBean = new StringBean();
            dataBean.setCode(code);
            dataBean.setMsg(funcName);
            dataBean.setData(regId);
            String message = new Gson().toJson(dataBean);

            MobPushCallback.getInstance().pushCallback(funcName, message);
        }
    };

    private MobPushManager pushManager;

    @Override
    public void attachBaseContext(Application app, Context paramContext, String config) {
        BCoreLog.d("MobpushImplattachBaseContext");
        // The base class sees the config before it is parsed here for is_abroad.
        super.attachBaseContext(app, paramContext, config);
        try {
            JSONObject json = new JSONObject(config);
            // getString throws when "is_abroad" is missing, and that is caught below. A missing
            // key or non-JSON config leaves isAbroad at 0. A present value must be an integer
            // string.
            String isAbroad = json.getString("is_abroad");
            if (!TextUtils.isEmpty(isAbroad)) {
                this.isAbroad = Integer.parseInt(isAbroad);
                BCoreLog.d("MobpushImplisabroad " + this.isAbroad);
            }
        } catch (JSONException exception) {
            BCoreLog.d("MobpushImpl config error:" + exception.getMessage());
        }
    }

    @Override
    public void init(Activity context, Map<String, String> sdkConfig) {
        BCoreLog.d("MobPushImplinit " + version);
        super.init(context, sdkConfig);
        // The context is stored before the manager is initialised, so resource lookups in
        // setNotifyIcon and startMob can use it.
        this.context = context;
        pushManager.init(context, pushListener);
    }

    private void startMob() {
        if (hasRead) {
            return;
        } else {
            // The grant is always submitted as accepted. Both callbacks only log, so the steps
            // below run at once without waiting for either of them.
            MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {

                @Override
                public void onComplete(Void data) {
                    BCoreLog.d("MobPushImpl同意隐私协议");
                }

                @Override
                public void onFailure(Throwable t) {
                    BCoreLog.d("MobPushImpl拒绝隐私协议");
                }
            });

            // Must follow the policy grant and uses isAbroad as read in attachBaseContext.
            MobPush.setDomainAbroad(this.isAbroad);
            try {
                // getIdentifier returns 0 when no drawable named "push_icon" exists; that is
                // logged, but 0 is still passed to setNotifyIcon.
                int iconRes = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
                if (iconRes == 0) {
                    BCoreLog.e("error:icon is null");
                }
                MobPush.setNotifyIcon(iconRes);
            } catch (Exception exception) {
                BCoreLog.e("error icon res");
            }
            // This is set even when the icon lookup failed, so the whole method still runs at most
            // once.
            hasRead = true;
        }
    }

    @Override
    public void onModuleCallback(String tag, String message) {
        super.onModuleCallback(tag, message);
        BCoreLog.d("mobPush onModuleCallback " + tag);
        // Only this tag is handled. message must be JSON with an integer "code": 1 starts the SDK,
        // while any other value or a parse failure only logs, leaving push unstarted until a later
        // callback brings 1.
        if ("checkPAStatus".equals(tag)) {
            try {
                JSONObject json = new JSONObject(message);
                BCoreLog.d("mobPush json " + json);
                int code = json.getInt("code");
                if (code == 1) {
                    startMob();
                } else {
                    //隐私不合规
                    BCoreLog.d("mobPush 不同意隐私合规。");
                }
            } catch (Exception e) {
                e.printStackTrace();
                BCoreLog.d("mobPush 隐私合规报错了");
            }
        }
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        // MobSDK is initialised at application creation, before any privacy consent is submitted.
        MobSDK.init(context);
    }

    @Override
    public void registerPush(Map<String, Object> params) {
        BCoreLog.d("registerPush");
        super.registerPush(params);
        pushManager.registerPush();
    }

    @Override
    public void bindUser(Map<String, Object> params) {
        BCoreLog.d("bindUser");
        // The call is skipped silently unless osdk_user_id is present as a String.
        if (checkFuc(params, "osdk_user_id")) {
            String uid = (String) params.get("osdk_user_id");
            pushManager.bindUser(getBase64(uid));
        }
    }

    /**
     * Base64.DEFAULT wraps output at 76 characters and ends with a newline, so those are stripped
     * to give one line. For example, "42" encodes to "NDI=\n" and is returned as "NDI=".
     */
    private String getBase64(String uid) {
        byte[] b = Base64.encode(uid.getBytes(), Base64.DEFAULT);
        return new String(b).replace("\n", "").replace(" ", "");
    }

    @Override
    public void bindAlias(Map<String, Object> params) {
        BCoreLog.d("bindAlias");
        if (checkFuc(params, "alias")) {
            String alias = (String) params.get("alias");
            // The alias goes unencoded through the same bindUser call, unlike bindUser above,
            // which Base64-encodes the id.
            pushManager.bindUser(alias);
        }
    }

    /**
     * This delegates to another name, like deleteLocalNotification, deleteAllLocalNotifications
     * and setnotifyicon below.
     */
    public void deleteUser(Map<String, Object> params) {
        BCoreLog.d("deleteUser兼容IOS/unity");
        unBindUser(params);
    }

    @Override
    public void unBindUser(Map<String, Object> params) {
        super.unBindUser(params);
        BCoreLog.d("unBindUser");
        pushManager.UnBind();
    }

    @Override
    public void getBindUserId(Map<String, Object> params) {
        super.getBindUserId(params);
        BCoreLog.d("getBindUserId");
        pushManager.getBindUserId();
    }

    @Override
    public void addLocalNotification(Map<String, Object> params) {
        BCoreLog.d("addLocalNotification params" + params);
        super.addLocalNotification(params);


/**
 * alertTitle
 * alertBody
 * isAlarm
 * identifier
 * fireDate
 * */

        if (params != null) {
            try {
                // The keys are renamed for the manager: title, content, notificationId and
                // timeTamp.
                Map<String, String> data = new HashMap<>();
                data.put("title", params.get("alertTitle").toString());
                data.put("content", params.get("alertBody").toString());

                Object isAlarm = params.get("isAlarm");
                if (isAlarm != null) {
                    data.put("isAlarm", isAlarm.toString());
                } else {
                    // isAlarm defaults to "1" when the caller omits it.
                    data.put("isAlarm", "1");
                }

                data.put("notificationId", params.get("identifier").toString());
                data.put("timeTamp", params.get("fireDate").toString());
                pushManager.addLocalNotification(data);

                // The echo of the request is sent with code 1 right after handing it to the
                // manager, not on confirmation from the manager.
                LocPushBean locPushBean = new LocPushBean();
                LocBean locbean = new LocBean();
                locbean.setAlertBody(params.get("alertBody").toString());
                locbean.setAlertTitle(params.get("alertTitle").toString());
                locbean.setIsAlarm(data.get("isAlarm"));
                locbean.setIdentifier(params.get("identifier").toString());
                locbean.setFireDate(params.get("fireDate").toString());

                locPushBean.setCode(1);
                locPushBean.setMsg("添加本地推送成功");
                locPushBean.setData(locbean);

                String message = new Gson().toJson(locPushBean);

                MobPushCallback.getInstance().pushCallback(BcorePushConst.ADDLOCALNOTIFICATION, message);


            } catch (Exception e) {
                e.printStackTrace();

                try {
                    JSONObject data = new JSONObject();
                    data.put("code", -1);
                    data.put("msg", "添加本地推送失败");
                    data.put("data", new JSONObject());
                    MobPushCallback.getInstance().pushCallback(BcorePushConst.ADDLOCALNOTIFICATION, data.toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }


            }


        }

    }

    public void deleteLocalNotification(Map<String, Object> params) {
        BCoreLog.d("deleteLocalNotification兼容IOS/unity");
        removeLocalNotification(params);
    }

    @Override
    public void removeLocalNotification(Map<String, Object> params) {
        BCoreLog.d("removeLocalNotification ");
        super.removeLocalNotification(params);
        try {
            // identifier is preferred, with notificationId as the fallback. A non-String value or
            // null params throws, and that is only printed; if both keys are empty, the value
            // passed on is whatever the fallback held.
            String id = (String) params.get("identifier");
            if (TextUtils.isEmpty(id)) {
                id = (String) params.get("notificationId");
            }

            Map<String, String> data = new HashMap<>();
            data.put("notificationId", id);
            pushManager.removeLocalNotification(data);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void deleteAllLocalNotifications(Map<String, Object> params) {
        BCoreLog.d("deleteAllLocalNotifications兼容IOS/unity");
        clearLocalNotifications(params);
    }

    public void setClickNotificationToLaunchMainActivity(Map<String, Object> params) {
        BCoreLog.d("setClickNotificationToLaunchMainActivity");
        // This always passes false, whatever params contains.
        pushManager.setClickNotificationToLaunchMainActivity(false);
    }


    public void addTags(Map<String, Object> params) {
        BCoreLog.d("addTags");
        if (checkFuc(params, "tags")) {
            // The split has no trimming, so "a,b" gives ["a","b"] but "a, b" gives ["a"," b"].
            String arr[] = ((String) params.get("tags")).split(",");
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("tags", arr);
            pushManager.addTags(hashMap);
        }
    }

    public void deleteTags(Map<String, Object> params) {
        BCoreLog.d("deleteTags");
        if (checkFuc(params, "tags")) {
            String arr[] = ((String) params.get("tags")).split(",");
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("tags", arr);
            pushManager.deleteTags(hashMap);
        }
    }

    public void cleanTags(Map<String, Object> params) {
        BCoreLog.d("cleanTags");
        pushManager.cleanTags();
    }

    public void getTags(Map<String, Object> params) {
        BCoreLog.d("getTags");
        pushManager.getTags();
    }

    @Override
    public void clearLocalNotifications(Map<String, Object> params) {
        BCoreLog.d("clearLocalNotifications");
        super.clearLocalNotifications(params);
        pushManager.clearLocalNotifications();
    }

    /**
     * This returns true only for non-null params whose value at key is a String; a missing key
     * fails because instanceof is false for null.
     */
    private boolean checkFuc(Map<String, Object> params, String key) {
        BCoreLog.d("checkFuc:" + key);
        if (params == null) {
            return false;
        }
        if (!(params.get(key) instanceof String)) {
            BCoreLog.e("checkFuc: " + params.get(key) + " is not string");
            return false;
        }

        return true;
    }

    public void setSilenceTime(Map<String, Object> params) {
        pushManager.setSilenceTime(params);
    }

    public void setAppForegroundHiddenNotification(Map<String, Object> params) {
        // This always passes true and ignores params.
        pushManager.setAppForegroundHiddenNotification(true);

    }

    public boolean isPushStopped(Map<String, Object> params) {
        return pushManager.isPushStopped();
    }

    public void restartPush(Map<String, Object> params) {
        pushManager.restartPush();
    }

    public void stopPush(Map<String, Object> params) {
        pushManager.stopPush();
    }

    public void setnotifyicon(Map<String, Object> params) {
        setNotifyIcon(params);
    }

    public void setNotifyIcon(Map<String, Object> params) {
        if (context == null) {
            BCoreLog.e("mobpush init first!!!!");
            return;
        }

        if (checkFuc(params, "icon")) {
            try {
                // The caller's "icon" value is looked up by name as a drawable in this app's
                // package; a missing name gives 0, which is logged and then passed on.
                int iconRes = context.getResources().getIdentifier(params.get("icon").toString(), "drawable", context.getPackageName());
                if (iconRes == 0) {
                    BCoreLog.e("error icon res");
                }
                MobPush.setNotifyIcon(iconRes);
            } catch (Exception exception) {
                BCoreLog.e("error icon res");
            }
        }

    }

    @Override
    public void getRegistrationId(Map<String, Object> params) {
        pushManager.getRegistrationId();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushManager.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Together with onResume, this makes a notification click launch the main activity only
        // while the activity is stopped, not while it is in the foreground.
        MobPush.setClickNotificationToLaunchMainActivity(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobPush.setClickNotificationToLaunchMainActivity(false);
    }

}
