// Stand-in for AntiFake's EmulatorDetectUtil (native emulator detection, not on Maven Central): judges by the build properties an emulator reports.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public final class EmulatorDetectUtil {
    private EmulatorDetectUtil() {
    }

    public static boolean isEmulatorFromAll(Context context) {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic"))
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
