/*
 * Two-argument callback that delivers a recorded file to an ability. Kind 0 expects a
 * RecordAbility with a Float first argument, and any other kind expects a RobotAbility with a
 * String first argument. In both cases the second argument is cast to File.
 */
package com.tortalix.libjsbridge.ability.extension;

import com.tortalix.libjsbridge.ability.parent.Ability;

import java.io.File;

import kotlin.jvm.functions.Function2;

public final class RecordFileCallback implements Function2 {
  // Selects which ability receives the recorded file.
  public final int kind;
  public final Ability ability;

  public RecordFileCallback(Ability ability, int kind) {
    this.kind = kind;
    this.ability = ability;
  }

  @Override
  public final Object invoke(Object first, Object file) {
    switch (kind) {
      case 0:
        return RecordAbility.onRecordDialogResult((RecordAbility) ability, (Float) first, (File) file);
      default:
        return RobotAbility.onSpeechComponentsResult((RobotAbility) ability, (String) first, (File) file);
    }
  }
}
