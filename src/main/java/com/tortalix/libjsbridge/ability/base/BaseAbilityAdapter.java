/*
 * Adapts a one-argument Kotlin function to four unrelated callbacks, each needing three values
 * captured at construction plus the argument supplied on invoke. The kind fixes which callback
 * runs, and therefore which types first, second, third and the argument must have. A mismatch
 * fails with ClassCastException at the cast, and the callee's return value is passed back
 * unchanged.
 */
package com.tortalix.libjsbridge.ability.base;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libjsbridge.activity.facedetect.FaceDetectCallback;
import com.tortalix.libjsbridge.activity.facedetect.MLKitFaceDetector;
import com.tortalix.libjsbridge.jsbridge.CallBackFunction;
import com.tortalix.libjsbridge.util.JsUtilKt;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BaseAbilityAdapter implements Function1 {
  // Selects which function the captured values and the argument are passed to.
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;

  public BaseAbilityAdapter(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final Object invoke(Object value) {
    // Captured values go first, in the order first, second, third, with the invoke argument last.
    // For example, kind 1 calls onFacesDetected(detector, bitmap, callback, faces), and any kind
    // other than 0 to 2 is routed to onCameraPermissionResult.
    switch (kind) {
      case 0:
        return RequestAbility.saveDownloadFileCallback((CallBackFunction) first, (RequestAbility) second, (String) third, (File) value);
      case 1:
        return MLKitFaceDetector.onFacesDetected((MLKitFaceDetector) first, (Bitmap) second, (FaceDetectCallback) third, (List) value);
      case 2:
        return JsUtilKt.runReadPhonePermissionCheck((BaseActivity) first, (String[]) second, (Function0) third, (AlertDialog) value);
      default:
        return JsUtilKt.onCameraPermissionResult((AlertDialog) first, (BaseActivity) second, (Function1) third, (Map) value);
    }
  }
}
