/*
 * Serves two roles for DocumentAbility, chosen by which constructor is used rather than by an
 * explicit kind. The (WebFragment, DocumentAbility) constructor sets kind 1, so invoke treats its
 * argument as a downloaded File to open. The (DocumentAbility, WebFragment) constructor sets kind
 * 0, so invoke treats its argument as a BottomDialogBuilder to configure, which means swapping the
 * constructor arguments changes the behaviour.
 */
package com.tortalix.libjsbridge.ability.extension;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import com.tortalix.libjsbridge.WebFragment;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class DocumentCallback implements Function1 {
  // 0 configures the document dialog, 1 opens a downloaded file.
  public final int kind;
  public final WebFragment fragment;
  public final DocumentAbility ability;

  public DocumentCallback(WebFragment webFragment, DocumentAbility ability) {
    this.kind = 1;
    this.fragment = webFragment;
    this.ability = ability;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        {
          WebFragment fragment = this.fragment;
          BottomDialogBuilder builder = (BottomDialogBuilder) value;
          return DocumentAbility.configureDocumentDialog(this.ability, fragment, builder);
        }
      default:
        {
          DocumentAbility ability = this.ability;
          File file = (File) value;
          // The opener takes the fragment first and the ability second, the reverse of the
          // configure call above.
          return DocumentAbility.openDownloadedFile(fragment, ability, file);
        }
    }
  }

  public DocumentCallback(DocumentAbility ability, WebFragment webFragment) {
    this.ability = ability;
    this.fragment = webFragment;
    this.kind = 0;
  }
}
