/*
 * Static helpers around Android calls that take a class argument: typed reads of intent extras,
 * package-info flags and back-callback registration. Each extra getter passes its key and expected
 * class to the typed getParcelableExtra or getSerializableExtra, which return null when the key is
 * absent or holds a value of another class.
 */
package app.intent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.huawei.hms.ml.scan.HmsScan;
import com.tortalix.libjsbridge.activity.camera.CameraType;
import com.tortalix.libmmcpcommon.bean.App;

import java.io.Serializable;
import java.util.List;

public abstract class IntentUtils {
  public static PackageManager.PackageInfoFlags packageInfoFlagsNone() {
    // A flag value of 0 requests no optional package information.
    return PackageManager.PackageInfoFlags.of(0L);
  }

  public static OnBackInvokedCallback asOnBackInvokedCallback(Object callback) {
    // An unchecked cast: an object that is not a callback throws ClassCastException here.
    return (OnBackInvokedCallback) callback;
  }

  public static Serializable getResultTypeExtra(Intent intent) {
    return intent.getSerializableExtra("RESULT_TYPE", CameraType.class);
  }

  public static Object getScanResultExtra(Intent intent) {
    return intent.getParcelableExtra("SCAN_RESULT", HmsScan.class);
  }

  public static Object getOutputUriExtra(Intent intent) {
    return intent.getParcelableExtra("output", Uri.class);
  }

  public static void registerOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    // The overlay priority offers this callback the back event before default-priority ones.
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
  }

  /**
   * The getters reading the args key differ only in the class they ask for, so the caller must
   * know which type was stored.
   */
  public static Object getBooleanArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", Boolean.class);
  }

  public static Object getAppArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", App.class);
  }

  public static Object getListArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", List.class);
  }

  public static Object getIntegerArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", Integer.class);
  }

  public static Object getCharSequenceArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", CharSequence.class);
  }

  /**
   * Returns the intent stored under the restart key, or null if none is present.
   */
  public static Object getRestartIntentExtra(Intent intent) {
    return intent.getParcelableExtra("phoenix_restart_intent", Intent.class);
  }

  public static Object getStringArgsExtra(Intent intent) {
    return intent.getParcelableExtra("args", String.class);
  }
}
