/*
 * Runnable that, when run, applies one of two Speech2Ability tasks to the captured ability. Kind 0
 * sets up the tips web view, and any other kind resets the custom touch handling.
 */
package com.tortalix.libjsbridge.ability.extension;

public final class Speech2Task implements Runnable {
  // Selects which Speech2Ability task is run.
  public final int kind;
  public final Speech2Ability ability;

  public Speech2Task(Speech2Ability ability, int kind) {
    this.kind = kind;
    this.ability = ability;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        Speech2Ability.setupTipsWebView(ability);
        return;
      default:
        Speech2Ability.resetCustomTouchDeal(ability);
        return;
    }
  }
}
