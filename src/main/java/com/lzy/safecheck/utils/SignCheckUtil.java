/*
 * Hashes the first signing certificate of the context's package with SHA1 and formats the digest
 * as colon-separated upper-case hex pairs. A missing signature or any failure gives an empty
 * string.
 */
package com.lzy.safecheck.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** Reads the SHA1 fingerprint of the app's signing certificate, as "AB:CD:..." in upper case. */
public class SignCheckUtil {
    /**
     * Must be set before getCurrentSign; a null context throws inside the try and yields an empty
     * string.
     */
    public Context context;
    public String expectedSign;
    public String currentSign;

    @SuppressWarnings("deprecation")
    public String getCurrentSign() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                // b & 0xFF maps -1 to FF; 10 prints as 0A.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
