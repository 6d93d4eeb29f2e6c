/*
 * Runs one of three environment checks chosen by mode: 0 always passes, 1 looks for a file named
 * "su" in fixed directories, and any other value inspects build properties, the network operator
 * name and whether a dial intent resolves. check returns true for pass, and BaseSafeCheckTask
 * calls onCheckFailed on false, which shows a non-cancelable warning for the same mode. The mode 1
 * and default dialogs offer continue, which resumes the chain, or exit; the mode 0 dialog offers
 * exit only.
 */
package app.safecheck;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lzy.safecheck.R$string;
import com.tortalix.libbase.base.BaseActivity;

import java.io.File;


public final class EnvironmentCheckTask extends BaseSafeCheckTask {
    /**
     * Not validated: 0 and 1 select their own branches and every other value selects the emulator
     * branch.
     */
    public final int mode;

    public EnvironmentCheckTask(BaseActivity baseActivity, int i) {
        super(baseActivity);
        this.mode = i;
    }

    @Override
    public final boolean check() {
        switch (this.mode) {
            case 0:
                return true;
            case 1: {
                // Root check: look for an "su" binary in the usual locations
                String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/system/sbin/", "/usr/bin/", "/vendor/bin/"};
                boolean exists = false;
                // The bound 11 must match the array length; adding a path without raising it
                // leaves the new path unchecked.
                for (int i = 0; i < 11; i++) {
                    // For example "/system/xbin/" + "su" checks "/system/xbin/su"; the first match
                    // stops the loop and makes the check fail.
                    if (new File(paths[i] + "su").exists()) {
                        exists = true;
                        break;
                    }
                }
                return !exists;
            }
            default: {
                // Emulator check: build properties, operator name and whether a dialer is present
                FragmentActivity fragmentActivity;
                TelephonyManager telephonyManager;
                String networkOperatorName;
                // True here marks the device as emulator-like, so each return negates it and true
                // means pass.
                boolean exists;
                String fingerprint = Build.FINGERPRINT;
                String model = Build.MODEL;
                String manufacturer = Build.MANUFACTURER;
                String brand = Build.BRAND;
                String device = Build.DEVICE;
                String product = Build.PRODUCT;
                // One match fails the check; brand and device must both start with "generic" to
                // count, so a generic brand alone still passes this test. toLowerCase uses the
                // default locale.
                if (!fingerprint.startsWith("generic") && !fingerprint.toLowerCase().contains("vbox") && !fingerprint.toLowerCase().contains("test-keys") && !model.contains("google_sdk") && !model.contains("Emulator") && !model.contains("Android SDK built for x86") && !manufacturer.contains("Genymotion") && (!brand.startsWith("generic") || !device.startsWith("generic"))) {
                    if (!"google_sdk".equals(product)) {
                        fragmentActivity = this.activity;
                        // "phone" is the telephony service name; a missing manager or operator
                        // name becomes "", which is not "android" and so moves on to the dialer
                        // test.
                        telephonyManager = (TelephonyManager) fragmentActivity.getSystemService("phone");
                        if (telephonyManager != null) {
                            networkOperatorName = telephonyManager.getNetworkOperatorName();
                            if (networkOperatorName == null) {
                                networkOperatorName = "";
                            }
                        } else {
                            networkOperatorName = "";
                        }
                        if (!networkOperatorName.toLowerCase().equals("android")) {
                            // Passes only when some installed activity can handle a dial action
                            // for a tel URI; the number serves only to build that URI.
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("tel:123456"));
                            intent.setAction("android.intent.action.DIAL");
                            if (intent.resolveActivity(fragmentActivity.getPackageManager()) != null) {
                                exists = false;
                                return !exists;
                            }
                        }
                    }
                    // Reached when the product is "google_sdk", the operator name is "android" in
                    // any case, or no activity handles the dial intent.
                    exists = true;
                    return !exists;
                }
                exists = true;
                return !exists;
            }
        }
    }

    @Override
    public final void onCheckFailed() {
        switch (this.mode) {
            case 0: {
                // Not cancelable, so back or an outside touch cannot dismiss it; the only button
                // exits the process.
                new AlertDialog.Builder(this.activity).setCancelable(false)
                        .setTitle(getString2(R$string.safe_check_warning))
                        .setMessage(getString2(R$string.safe_check_net_proxy_warning_msg))
                        .setPositiveButton(getString2(R$string.safe_check_sure), new ExitClickListener(0))
                        .create().show();
                return;
            }
            case 1: {
                // The positive button ignores the warning and resumes the chain through this
                // task's listener; the negative button exits.
                new AlertDialog.Builder(this.activity).setCancelable(false)
                        .setTitle(getString2(R$string.safe_check_warning))
                        .setMessage(getString2(R$string.safe_check_root_warning_msg))
                        .setPositiveButton(getString2(R$string.safe_check_root_warning_sure), new DialogClickListener(0, this))
                        .setNegativeButton(getString2(R$string.safe_check_exit), new ExitClickListener(1))
                        .create().show();
                return;
            }
            default: {
                // Same layout as the root warning, with the emulator message and different
                // listener codes that behave the same way.
                new AlertDialog.Builder(this.activity).setCancelable(false)
                        .setTitle(getString2(R$string.safe_check_warning))
                        .setMessage(getString2(R$string.safe_check_simu_warning_msg))
                        .setPositiveButton(getString2(R$string.safe_check_root_warning_sure), new DialogClickListener(1, this))
                        .setNegativeButton(getString2(R$string.safe_check_exit), new ExitClickListener(3))
                        .create().show();
                return;
            }
        }
    }
}
