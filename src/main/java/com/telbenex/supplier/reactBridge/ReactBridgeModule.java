/*
 * Exposes native Android services to React Native JavaScript under the name ReactBridge; JS calls
 * each method, and most of them answer through a Promise. Login binds the account to the push SDK
 * alias and stores the id in preferences. Logout reads that stored id back to unbind it, so
 * onLogin must come before onLogout for the unbind to reach the right alias. The other methods
 * open the app's system settings page, start an APK download, report app and device details, pass
 * share requests to ShareManager and store an environment key.
 */
package com.telbenex.supplier.reactBridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.igexin.sdk.PushManager;
import com.telbenex.supplier.download.DownloadHelper;
import com.telbenex.supplier.share.ShareData;
import com.telbenex.supplier.share.ShareManager;
import com.telbenex.supplier.util.DeviceUtils;
import com.telbenex.supplier.util.PreferencesUtils;
import com.telbenex.supplier.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactBridgeModule extends ReactContextBaseJavaModule {

    public static final String TAG = "--- ReactBridge ---";

    /**
     * Holds the context given to the constructor, which is used for push binding, package lookups
     * and starting activities.
     */
    private Context mContext;

    @Override
    public String getName() {
        return "ReactBridge";
    }

    public ReactBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Fixed at release here; setEnvironment only writes preferences and never changes this
        // constant.
        constants.put("ENVIRONMENT", "release");
        return constants;
    }

    /**
     * 用户登录后绑定用户ID，记录用户ID到SharedPreferences
     * @param accountId
     */
    @ReactMethod
    public void onLogin(String accountId, Promise promise) {
        Log.i(TAG, "onLogin, accountId: " + accountId);
        // The alias lets the push service target this account, and the same id is stored so
        // onLogout can unbind it later.
        PushManager.getInstance().bindAlias(mContext, accountId);
        PreferencesUtils.setAttr("accountId", accountId);
        promise.resolve(null);
    }

    /**
     * 保存用户信息
     * @param userInfoString
     * @param promise
     */
    @ReactMethod
    public void onSaveUserInfo(String userInfoString, Promise promise) {
        Log.i(TAG, "onSaveUserInfo: " + userInfoString);
        PreferencesUtils.setAttr("accountInfo", userInfoString);
        promise.resolve(null);
    }

    /**
     * 用户登出后解绑用户ID，移除缓存的用户ID
     */
    @ReactMethod
    public void onLogout(Promise promise) {
        Log.i(TAG, "onLogout");
        // Falls back to an empty string when no account was stored, and that empty string is then
        // passed to unBindAlias as it is.
        String accountId = PreferencesUtils.getAttrString("accountId", "");
        PushManager.getInstance().unBindAlias(mContext, accountId, true);
        PreferencesUtils.removeAttr("accountId");
        // Clears both keys written by onLogin and onSaveUserInfo.
        PreferencesUtils.removeAttr("accountInfo");
        promise.resolve(null);
    }

    /**
     * 跳转系统通知设置页面
     * @param promise
     */
    @ReactMethod
    public void notificationSettings(Promise promise) {
        // 应用包名为com.telbenex.supplier
        Uri packageURI = Uri.parse("package:com.telbenex.supplier");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // Needed because the context is not an Activity; starting an activity from such a context
        // without this flag throws, and the catch turns that into a rejection.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 下载更新
     * @param downloadUrl 最新的apk地址
     * @param promise
     */
    @ReactMethod
    public void download(String downloadUrl, Promise promise) {
        // Resolves once the download is handed off; its outcome is shown by a toast or the install.
        DownloadHelper.startDownload(mContext, downloadUrl);
        promise.resolve(null);
    }

    /**
     * 获取应用版本号
     * @param promise
     */
    @ReactMethod
    public void getAppVersion(Promise promise) {
        try {
            PackageManager manager = mContext.getPackageManager();
            // Flags 0 asks only for the basic package info, which is enough for versionName.
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            promise.resolve(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        // The result is resolved as a JSON string, not a map, so JS must parse it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceUniqueID", DeviceUtils.getUniqueId(mContext));
            jsonObject.put("deviceBrand", Build.BRAND);
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("systemName", "Android");
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            jsonObject.put("appBuildNumber", SystemUtils.getBuildNumber(mContext));
            jsonObject.put("appVersion", SystemUtils.getAppVersion(mContext));
            jsonObject.put("userAgent", System.getProperty("http.agent"));
            jsonObject.put("deviceLocale", DeviceUtils.getCurrentLanguage(mContext));
            jsonObject.put("isTable", DeviceUtils.isTablet(mContext));
            jsonObject.put("country", DeviceUtils.getCurrentCountry(mContext));
            jsonObject.put("isEmulator", DeviceUtils.isEmulator());
        } catch (JSONException e) {
            // A failed put is only logged; the promise still resolves with whatever keys were
            // added before the failure.
            Log.w(TAG, "getDeviceInfo Error!");
        }
        promise.resolve(jsonObject.toString());
    }

    /**
     * 分享
     * @param title
     * @param description
     * @param imageUrl
     * @param targetUrl
     * @param sceneType 1: 好友, 2: 朋友圈
     * @param shareType 1: 文本, 3: 网页
     */
    @ReactMethod
    public void share(final String title, final String description, final String imageUrl, final String targetUrl, final int sceneType, final int shareType) {
        // Each call builds a new ShareManager, so its cache of share services starts empty every
        // time. A sceneType other than 1 or 2 makes getShareService throw, and no promise reports
        // the outcome.
        ShareManager shareManager = new ShareManager(mContext);
        ShareData shareData = ShareManager.makeShareData(title, description, imageUrl, targetUrl, sceneType, shareType);
        shareManager.share(shareData);
    }

    /**
     * 保存当前系统环境
     * @param environment
     */
    @ReactMethod
    public void setEnvironment(String environment){
        // Takes no promise, so JS gets no confirmation of the write.
        PreferencesUtils.setAttr("environment",environment);
    }

    /**
     * 清理缓存的系统环境
     */
    @ReactMethod
    public void cleanEnvironment(){
        PreferencesUtils.removeAttr("environment");
    }

}
