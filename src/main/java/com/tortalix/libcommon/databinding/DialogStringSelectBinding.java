/*
 * Binds the views of the dialog_string_select layout into typed fields: a title, a list view and
 * cancel and confirm buttons under a LinearLayout root. Both inflate overloads inflate the layout,
 * optionally add it to a parent and then call bind. bind resolves every child by id, so a returned
 * binding never holds a null field. A missing child ends the lookup chain with an exception naming
 * that child's resource.
 */
package com.tortalix.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libcommon.R$id;
import com.tortalix.libcommon.R$layout;

public final class DialogStringSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView tvTitle;

  private DialogStringSelectBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm, @NonNull ListView listView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.listView = listView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static DialogStringSelectBinding bind(@NonNull View view) {
    // Lookups run in a fixed order (btn_cancel, btn_confirm, listView, tv_title), and id always
    // holds the id of the latest lookup. If btn_confirm is missing, for instance, the exception
    // names btn_confirm and later children are not searched.
    int id = R$id.btn_cancel;
    MaterialButton btnCancel = ViewBindings.findChildViewById(view, id);
    if (btnCancel != null) {
      id = R$id.btn_confirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(view, id);
      if (btnConfirm != null) {
        id = R$id.listView;
        ListView listView = ViewBindings.findChildViewById(view, id);
        if (listView != null) {
          id = R$id.tv_title;
          TextView tvTitle = ViewBindings.findChildViewById(view, id);
          if (tvTitle != null) {
            // The root must be a LinearLayout, or the cast throws ClassCastException after the
            // children were found.
            return new DialogStringSelectBinding((LinearLayout) view, btnCancel, btnConfirm, listView, tvTitle);
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static DialogStringSelectBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static DialogStringSelectBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
    // Inflation never attaches directly; the root is added with addView only when attachToParent
    // is true, and viewGroup must then be non-null.
    View root = layoutInflater.inflate(R$layout.dialog_string_select, viewGroup, false);
    if (attachToParent) {
      viewGroup.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }
}
