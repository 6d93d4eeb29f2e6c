/*
 * Keeps a process-wide snapshot of the device's active network kind, taken from Android's
 * ConnectivityManager and sorted into Wi-Fi, 2G/3G/4G mobile, other or none. The single instance
 * is reached through a(), backed by the nested holder class. Callers run c(context) to refresh it,
 * which stores the numeric type in i and a derived string in q. The values are then read through
 * getNetworkType(), h() and i(). Until the first refresh the values stay 0 and "UNKNOWN".
 */
package com.alibaba.sdk.android.httpdns.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a_2 {
    private int i;
    private String q;

    /**
     * The holder creates the single instance when the class is first used, on the first call to
     * b().
     */
    public static final class a_3 {
        private static final a_2 b = new a_2();

        public static a_2 b() {
            return b;
        }
    }

    /**
     * The defaults stay in place until c is called.
     */
    private a_2() {
        this.i = 0;
        this.q = "UNKNOWN";
    }

    // 1 = Wi-Fi, 2/3/4 = 2G/3G/4G mobile, 0 = other, 255 = no usable network
    private int a(Context context) {
        NetworkInfo activeNetworkInfo;
        try {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // A missing service gives 0 (other), not 255.
            if (connectivityManager == null) {
                return 0;
            }
            if ((activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null) {
                if (activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                    // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE.
                    if (activeNetworkInfo.getType() == 1) {
                        return 1;
                    }
                    if (activeNetworkInfo.getType() == 0) {
                        // Mobile subtypes are grouped by generation, so subtype 13 returns 4. Any
                        // subtype not listed, such as 12 or 14, falls to the default and gives 0.
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                                return 2;
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 15:
                                return 3;
                            case 13:
                                return 4;
                            default:
                                return 0;
                        }
                    }
                    // A network that is connected but is neither Wi-Fi nor mobile counts as other.
                    return 0;
                }
                // A network that is present but not both available and connected is treated the
                // same as having no network.
                return 255;
            }
            return 255;
        } catch (Exception e) {
            // Any exception while querying, such as a missing permission, gives 255 instead of
            // passing the error on.
            return 255;
        }
    }

    private void d(Context context) {
        // q is always recomputed from the new i, so the two stay in step after each refresh.
        this.i = a(context);
        this.q = cn.org.bjca.gaia.jcajce.provider.digest.a_2.g(this.i, "sp_");
    }

    /**
     * The only public way to refresh; the getters return stale or default values until it runs.
     */
    public void c(Context context) {
        d(context);
    }

    public int getNetworkType() {
        return this.i;
    }

    /**
     * True only when the last refresh saw Wi-Fi.
     */
    public boolean h() {
        return this.i == 1;
    }

    public String i() {
        return this.q;
    }

    public static a_2 a() {
        return a_3.b();
    }
}
