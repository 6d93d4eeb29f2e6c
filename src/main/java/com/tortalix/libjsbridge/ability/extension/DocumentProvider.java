/*
 * Builds document UI pieces on demand: invoke passes the captured fragment and ability to one of
 * three DocumentAbility factories and returns what the factory made. Kind 0 builds the document
 * dialog, 1 the preview media binding, and any other kind calls createDialog. Nothing is cached
 * here, so each invoke calls the factory again.
 */
package com.tortalix.libjsbridge.ability.extension;

import com.tortalix.libjsbridge.WebFragment;

import kotlin.jvm.functions.Function0;

public final class DocumentProvider implements Function0 {
  // Selects which DocumentAbility factory is called.
  public final int kind;
  public final WebFragment fragment;
  public final DocumentAbility ability;

  public DocumentProvider(WebFragment fragment, DocumentAbility ability, int kind) {
    this.kind = kind;
    this.fragment = fragment;
    this.ability = ability;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return DocumentAbility.createDocumentDialog(fragment, ability);
      case 1:
        return DocumentAbility.createPreviewMediaBinding(fragment, ability);
      default:
        return DocumentAbility.createDialog(fragment, ability);
    }
  }
}
