/*
 * Zero-argument function whose single captured target is interpreted by kind. For kind 0 the
 * target must be a FaceDetectionAbility and invoke launches face detection; for any other kind it
 * must be a WebFragment, which is passed to RobotAbility's speech-components dialog factory.
 */
package com.tortalix.libjsbridge.ability.extension;

import com.tortalix.libjsbridge.WebFragment;

import kotlin.jvm.functions.Function0;

public final class FaceDetectionProvider implements Function0 {
  // Selects which function the target is passed to.
  public final int kind;
  public final Object target;

  public FaceDetectionProvider(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return FaceDetectionAbility.launchFaceDetection((FaceDetectionAbility) target);
      default:
        return RobotAbility.createSpeechComponentsDialog((WebFragment) target);
    }
  }
}
