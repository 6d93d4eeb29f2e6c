/*
 * Forwards a string result, together with the captured bridge callback, to one of two CaAbility
 * handler functions: kind 0 selects the first and any other kind the second. The argument is cast
 * before the call, so it must be a String or null.
 */
package com.tortalix.libjsbridge.ability.extension;

import com.tortalix.libjsbridge.jsbridge.CallBackFunction;

import kotlin.jvm.functions.Function1;

public final class CaHandler implements Function1 {
  // Selects which CaAbility handler receives the result.
  public final int kind;
  public final CallBackFunction callback;

  public CaHandler(CallBackFunction callback, int kind) {
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return CaAbility$handler$2$1.onHandlerResult(callback, (String) value);
      default:
        return CaAbility$handler$3.onHandlerResult(callback, (String) value);
    }
  }
}
