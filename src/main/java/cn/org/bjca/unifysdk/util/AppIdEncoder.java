package cn.org.bjca.unifysdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the app id ("Android_" + package name) that LicenseLoader hashes into the licence's
 * hwinfo: its UTF-8 bytes as Base64. Written from that caller; the SDK's own encoding is not in the
 * tree.
 */
public class AppIdEncoder {

    public static String encode(String appId) {
        return Base64.encodeToString(appId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
