// Stand-in for the JPush SDK entry point: no JPush server here, so the registration id is made on this device and the badge is kept locally.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registration_id")) {
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (debugMode) Log.d("JPush", "init, registration id " + getRegistrationID(context));
    }

    /** Empty until init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setBadgeNumber(Context context, int num) {
        if (context != null) prefs(context).edit().putInt("badge", num).apply();
    }
}
