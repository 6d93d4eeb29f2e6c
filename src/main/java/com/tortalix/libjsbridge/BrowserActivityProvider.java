package com.tortalix.libjsbridge;

import kotlin.jvm.functions.Function0;

/**
 * kind 0 forwards to finishActivity; any other value forwards to loadJsonParams.
 */
public final class BrowserActivityProvider implements Function0 {
  // Selects which BrowserActivity function this instance forwards to.
  public final int kind;
  public final BrowserActivity activity;

  public BrowserActivityProvider(BrowserActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return BrowserActivity.finishActivity(activity);
      // Covers every kind except 0, not only 1.
      default:
        return BrowserActivity.loadJsonParams(activity);
    }
  }
}
