package com.tortalix.libjsbridge.ability.base;

import com.tortalix.libjsbridge.jsbridge.CallBackFunction;

import kotlin.jvm.functions.Function7;

/**
 * All seven arguments are unboxed to int before dispatch. Each must be a non-null Integer,
 * otherwise invoke throws before either handler runs.
 */
public final class ToastInvoker implements Function7 {
  // Selects the picker callback: 0 replies hour:minute, any other kind year/month/day.
  public final int kind;
  public final CallBackFunction callback;

  public ToastInvoker(CallBackFunction callback, int kind) {
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh) {
    int kind = this.kind;
    int firstValue = ((Integer)first).intValue();
    int secondValue = ((Integer)second).intValue();
    int thirdValue = ((Integer)third).intValue();
    int fourthValue = ((Integer)fourth).intValue();
    int fifthValue = ((Integer)fifth).intValue();
    int sixthValue = ((Integer)sixth).intValue();
    int seventhValue = ((Integer)seventh).intValue();
    // Both callbacks get the same seven ints in the order received; only the reply differs.
    return ToastAbility.Companion.datePickerCallback(callback, kind).invoke(firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, seventhValue);
  }
}
