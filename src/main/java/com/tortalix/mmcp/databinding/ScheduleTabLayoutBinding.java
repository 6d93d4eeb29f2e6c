/*
 * Binds schedule_tab_layout, a ConstraintLayout holding an AppCompatImageView, a RadioButton, a
 * plain View and a FrameLayout. inflate produces the tree, and bind resolves each child in
 * declaration order. If any child is absent, bind throws NullPointerException with the resource
 * name of the first one missing. The result holds final references that match the tree it came
 * from.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

public final class ScheduleTabLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView radioBg;

  /**
   * Nothing here manages the RadioButton's checked state; the caller sets and reads it.
   */
  @NonNull
  public final RadioButton radioButton;

  /**
   * radioDot is typed as a plain View, so any view class with this ID is accepted.
   */
  @NonNull
  public final View radioDot;

  @NonNull
  public final FrameLayout radioFr;

  private ScheduleTabLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView radioBg, @NonNull RadioButton radioButton,
      @NonNull View radioDot, @NonNull FrameLayout radioFr) {
    this.rootView = rootView;
    this.radioBg = radioBg;
    this.radioButton = radioButton;
    this.radioDot = radioDot;
    this.radioFr = radioFr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, the inflater never attaches the root; attaching is left to addView
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.schedule_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleTabLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.radio_bg;
      AppCompatImageView radioBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (radioBg == null) {
        break missingId;
      }

      id = R.id.radio_button;
      RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.radio_dot;
      // This is the only lookup with no cast, since the target field is a plain View; it can fail
      // only by being absent.
      View radioDot = ViewBindings.findChildViewById(rootView, id);
      if (radioDot == null) {
        break missingId;
      }

      id = R.id.radio_fr;
      FrameLayout radioFr = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (radioFr == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all four
      // lookups have succeeded.
      return new ScheduleTabLayoutBinding((ConstraintLayout) rootView, radioBg, radioButton,
          radioDot, radioFr);
    }
    // For example, if radio_button is absent, radio_bg passes, the second check breaks out, and
    // the message names radio_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
