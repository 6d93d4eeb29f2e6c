// Stand-in for the BJCA COSS SDK's preferences helper.
package cn.org.bjca.signet.coss.impl.utils;

import android.content.Context;

public class PreferenceUtils {
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences("signet_coss", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
