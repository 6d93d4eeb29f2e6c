/*
 * Binds the content_leave layout, a LinearLayoutCompat holding two text views named leave and off.
 * The inflate overloads inflate it detached and delegate to bind. bind requires both ids and
 * throws with the name of the first one missing.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.mmcp.R;

public final class ContentLeaveBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView leave;

  @NonNull
  public final TextView off;

  private ContentLeaveBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView leave,
      @NonNull TextView off) {
    this.rootView = rootView;
    this.leave = leave;
    this.off = off;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLeaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLeaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, supplies layout params. addView runs only when attachToParent is true,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.content_leave, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLeaveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // With two lookups, id ends as R.id.leave when leave is absent, and as R.id.off when leave is
    // found but off is not.
    missingId: {
      id = R.id.leave;
      TextView leave = ViewBindings.findChildViewById(rootView, id);
      if (leave == null) {
        break missingId;
      }

      id = R.id.off;
      TextView off = ViewBindings.findChildViewById(rootView, id);
      if (off == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayoutCompat.
      return new ContentLeaveBinding((LinearLayoutCompat) rootView, leave, off);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
