/*
 * Holds the three views of the layout_filter_log layout: a clear button, a filter button and an
 * edit text, all under a LinearLayout root. The inflate overloads produce the root and then hand
 * it to bind, which resolves the children in order. bind either returns a complete binding or
 * throws an exception naming the missing id.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class LayoutFilterLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton clearBt;

  @NonNull
  public final MaterialButton filterBt;

  @NonNull
  public final AppCompatEditText filterEv;

  private LayoutFilterLogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton clearBt,
      @NonNull MaterialButton filterBt, @NonNull AppCompatEditText filterEv) {
    this.rootView = rootView;
    this.clearBt = clearBt;
    this.filterBt = filterBt;
    this.filterEv = filterEv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilterLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that the layout root, not the parent, is the view that gets bound.
    View root = inflater.inflate(R.layout.layout_filter_log, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilterLogBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps past the return to the throw below, with id holding the failed id. For
    // example, if filter_ev is absent, both buttons are found first and the message names
    // filter_ev.
    missingId: {
      id = R.id.clear_bt;
      MaterialButton clearBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (clearBt == null) {
        break missingId;
      }

      id = R.id.filter_bt;
      MaterialButton filterBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (filterBt == null) {
        break missingId;
      }

      id = R.id.filter_ev;
      AppCompatEditText filterEv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (filterEv == null) {
        break missingId;
      }

      // The root must really be a LinearLayout, or the cast throws ClassCastException.
      return new LayoutFilterLogBinding((LinearLayout) rootView, clearBt, filterBt, filterEv);
    }
    // Converts the failed id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
