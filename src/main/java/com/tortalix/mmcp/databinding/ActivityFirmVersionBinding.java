/*
 * Binds the activity_firm_version layout, which has back and background images, title, version,
 * content and tip texts, a divider, and an update button, to typed fields. The inflate overloads
 * inflate the layout and hand the root to bind. bind looks up the eight required children in a
 * fixed order and either returns a binding with all of them or throws naming the first one that
 * was not found.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.mmcp.R;

public final class ActivityFirmVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final AppCompatImageView bg;

  @NonNull
  public final TextView content;

  /**
   * This is kept as a plain View, so any widget class with this id is accepted and no cast can
   * fail.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialButton updateTv;

  @NonNull
  public final TextView version;

  private ActivityFirmVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView back, @NonNull AppCompatImageView bg, @NonNull TextView content,
      @NonNull View divider, @NonNull TextView tip, @NonNull TextView title,
      @NonNull MaterialButton updateTv, @NonNull TextView version) {
    this.rootView = rootView;
    this.back = back;
    this.bg = bg;
    this.content = content;
    this.divider = divider;
    this.tip = tip;
    this.title = title;
    this.updateTv = updateTv;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirmVersionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirmVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so this call returns the layout root that bind needs; if attachToParent is
    // true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_firm_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirmVersionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // id is updated before each lookup so that the throw after the block can name the view that
    // broke out.
    missingId: {
      id = R.id.back;
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bg;
      AppCompatImageView bg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.divider;
      // This lookup is the only one with no cast, which matches the divider field's plain View
      // type.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update_tv;
      // The view must be a MaterialButton, or the cast throws ClassCastException instead of the
      // missing-view error.
      MaterialButton updateTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (updateTv == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a layout whose root is another type fails at
      // this point.
      return new ActivityFirmVersionBinding((ConstraintLayout) rootView, back, bg, content, divider,
          tip, title, updateTv, version);
    }
    // For example, if the tip, title and version views are all missing, id still equals R.id.tip,
    // because tip's check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
