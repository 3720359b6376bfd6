package com.telbenex.supplier.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat app on the device: the package com.tencent.mm that the WeChat SDK looks
 * for, with the signature it checks and the API level it reads. What the SDK sends to WeChat is
 * then an activity started in that package.
 */
public final class WeChatApp {

    private WeChatApp() {
    }

    public static void install(Application app, int supportApi) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
