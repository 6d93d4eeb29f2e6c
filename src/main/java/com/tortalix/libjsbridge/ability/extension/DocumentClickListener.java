/*
 * Click listener that routes a click, with the captured DocumentAbility and the clicked view, to
 * one of three handlers chosen by kind. Kinds 0 and 1 go to the two dialog-closing handlers and
 * any other kind to handleClick.
 */
package com.tortalix.libjsbridge.ability.extension;

import android.view.View;

public final class DocumentClickListener implements View.OnClickListener {
  // Selects which DocumentAbility click handler is called.
  public final int kind;
  public final DocumentAbility ability;

  public DocumentClickListener(DocumentAbility ability, int kind) {
    this.kind = kind;
    this.ability = ability;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        DocumentAbility.closeDialogOnClick(ability, view);
        return;
      case 1:
        DocumentAbility.closeDialogOnTap(ability, view);
        return;
      default:
        DocumentAbility$handler$1$1.handleClick(ability, view);
        return;
    }
  }
}
