/*
 * Starts the app process by building one ReactNativeHost that loads the bundle's "index" module
 * with the stock package plus SupplierReactPackage. On creation it initialises preferences, then
 * the NIM client, then the push SDK, in that order.
 */
package com.telbenex.supplier;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.igexin.sdk.PushManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.telbenex.supplier.getui.PushReceiveService;
import com.telbenex.supplier.nim.extension.CustomAttachParser;
import com.telbenex.supplier.util.PreferencesUtils;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host runs the packaged bundle rather than one served
            // by a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new SupplierReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences come first, because later code calls the static PreferencesUtils methods,
        // and these need sPreferences already set.
        PreferencesUtils.init(this);
        // 云信SDK，注册自定义消息附件解析器
        NIMClient.init(this);
        // The parser is registered right after init, so custom attachments in incoming messages
        // can be parsed from then on.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // 个推SDK，PushReceiveService接收推送
        PushManager.getInstance().initialize(this, PushReceiveService.class);
    }
}
