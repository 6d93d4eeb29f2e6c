/*
 * Binds the layout_hosplist layout, a LinearLayoutCompat root holding a close image and a search
 * edit text. The inflate overloads build the view tree and pass it to bind. bind returns a binding
 * only after both children are found, and otherwise throws with the missing id's name.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class LayoutHosplistBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final EditText searchEdit;

  private LayoutHosplistBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView close, @NonNull EditText searchEdit) {
    this.rootView = rootView;
    this.close = close;
    this.searchEdit = searchEdit;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHosplistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHosplistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params, and any attaching happens below by hand.
    View root = inflater.inflate(R.layout.layout_hosplist, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHosplistBinding bind(@NonNull View rootView) {
    int id;
    // close is checked before search_edit, so if both are missing the error names close.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      // Casting the root requires it to be a LinearLayoutCompat, or a ClassCastException follows.
      return new LayoutHosplistBinding((LinearLayoutCompat) rootView, close, searchEdit);
    }
    // The numeric id becomes its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
