/*
 * Defers creating a WebFragment helper until invoke is called. Kind 0 returns the result of
 * createUiHandler and any other kind the result of createXChromeClient; both are given the
 * captured fragment.
 */
package com.tortalix.libjsbridge;

import kotlin.jvm.functions.Function0;

public final class WebFragmentProvider implements Function0 {
  // Selects which WebFragment factory this instance forwards to.
  public final int kind;
  public final WebFragment fragment;

  public WebFragmentProvider(WebFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return WebFragment.createUiHandler(fragment);
      default:
        return WebFragment.createXChromeClient(fragment);
    }
  }
}
