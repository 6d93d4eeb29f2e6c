/*
 * Binds the activity_examine_status layout to typed fields so callers can reach its views without
 * looking them up. Both inflate overloads build the view tree and hand its root to bind, and bind
 * can also be called on a tree that already exists. bind looks up each required id in turn and
 * either returns a binding with every field set or throws.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityExamineStatusBinding implements ViewBinding {
  /**
   * Private, and read through getRoot, whose return type is narrowed to LinearLayoutCompat so
   * callers need no cast.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView tip2;

  @NonNull
  public final TextView tip3;

  /**
   * This is the same object as rootView, because bind takes the layout root itself and does not
   * search for a child.
   */
  @NonNull
  public final LinearLayoutCompat watermark;

  private ActivityExamineStatusBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CustomBar customBar, @NonNull TextView endTagTv, @NonNull ImageView ivBg,
      @NonNull TextView tip1, @NonNull TextView tip2, @NonNull TextView tip3,
      @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.ivBg = ivBg;
    this.tip1 = tip1;
    this.tip2 = tip2;
    this.tip3 = tip3;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExamineStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamineStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach always false returns the layout root and not the parent, so bind sees
    // the right tree; a true flag then adds the root to the parent by hand, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_examine_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamineStatusBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.custom_bar;
      // If a view with this id exists but has another class, the cast throws ClassCastException
      // rather than the missing-view error.
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.end_tag_tv;
      TextView endTagTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTagTv == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.tip1;
      TextView tip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.tip2;
      TextView tip2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      id = R.id.tip3;
      TextView tip3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip3 == null) {
        break missingId;
      }

      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      return new ActivityExamineStatusBinding((LinearLayoutCompat) rootView, customBar, endTagTv,
          ivBg, tip1, tip2, tip3, watermark);
    }
    // This is reached only through a break, and id still holds the last id tried. For example, if
    // tip2 and tip3 are both absent, the message names tip2 because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
