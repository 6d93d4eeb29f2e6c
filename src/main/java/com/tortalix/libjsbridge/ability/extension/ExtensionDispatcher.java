/*
 * One-argument function that pairs a single captured target with the invoke argument for five
 * ability callbacks. The expected types of target and argument depend on kind: 0 a DeviceAbility
 * with an Integer, 1 a BottomDialogBuilder with a TextView, 2 a Function0 with a Boolean, 3 a
 * PictureAbility with any value, and any kind outside 0 to 3 a RealtimeSpeechManager with a byte
 * array.
 */
package com.tortalix.libjsbridge.ability.extension;

import android.widget.TextView;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ExtensionDispatcher implements Function1 {
  // Selects which ability function the target and the argument are passed to.
  public final int kind;
  public final Object target;

  public ExtensionDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return DeviceAbility.onKeyboardHeightChanged((DeviceAbility) target, (Integer) value);
      case 1:
        return DocumentAbility.styleArrowItem((BottomDialogBuilder) target, (TextView) value);
      case 2:
        return FaceDetectionAbility.onCameraPermissionResult((Function0) target, (Boolean) value);
      case 3:
        return PictureAbility.onPictureCallback((PictureAbility) target, value);
      default:
        return RealtimeSpeechManager.onStartRecordingData((RealtimeSpeechManager) target, (byte[]) value);
    }
  }
}
