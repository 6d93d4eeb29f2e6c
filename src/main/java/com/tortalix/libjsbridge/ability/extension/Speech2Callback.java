/*
 * Single-argument callback for Speech2Ability. Kind 0 forwards a byte array chunk to
 * sendAudioChunk, and any other kind forwards an Integer volume to updateVolume.
 */
package com.tortalix.libjsbridge.ability.extension;

import kotlin.jvm.functions.Function1;

public final class Speech2Callback implements Function1 {
  // 0 forwards audio data, otherwise a volume level.
  public final int kind;
  public final Speech2Ability ability;

  public Speech2Callback(Speech2Ability ability, int kind) {
    this.kind = kind;
    this.ability = ability;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return Speech2Ability.sendAudioChunk(ability, (byte[]) value);
      default:
        {
          // Unboxing here means a null value throws NullPointerException before updateVolume is
          // reached.
          int volume = (Integer) value;
          return Speech2Ability.updateVolume(ability, volume);
        }
    }
  }
}
