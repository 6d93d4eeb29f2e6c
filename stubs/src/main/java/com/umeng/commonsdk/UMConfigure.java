// Stand-in for the Umeng SDK's configuration entry: keeps the app key and message secret for PushAgent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static String appKey;
    static String pushSecret;

    public static void init(Context context, String appkey, String channel, int deviceType, String secret) {
        appKey = appkey;
        pushSecret = secret;
    }

    /** Whether init has been given both keys (read by the push stand-in). */
    public static boolean isInit(Context context) {
        return appKey != null && !appKey.isEmpty() && pushSecret != null && !pushSecret.isEmpty();
    }
}
