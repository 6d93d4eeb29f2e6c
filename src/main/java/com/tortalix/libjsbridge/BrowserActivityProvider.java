package com.tortalix.libjsbridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 finishes the activity (the empty-url toast's callback); any other value loads its json
 * params.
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
        activity.finish();
        return Unit.INSTANCE;
      // Covers every kind except 0, not only 1.
      default:
        return BrowserActivity.Companion.loadJsonParams(activity);
    }
  }
}
