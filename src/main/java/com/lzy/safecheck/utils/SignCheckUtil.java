package com.lzy.safecheck.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Compares the SHA-1 fingerprint of the app's signing certificate ("6A:7D:...") with the expected
 * one.
 */
public final class SignCheckUtil {
    public Context context;
    public String expectedSign;
    public String currentSign;

    /** The fingerprint of the first signing certificate, upper-case hex pairs joined by ':'; "" when it can't be read. */
    public String getCurrentSign() {
        try {
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
