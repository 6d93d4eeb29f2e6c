/*
 * Exposes the FrameLayout root of the activity_tab layout together with two required children, a
 * FragmentContainerView and a WaterMarkLinearLayout. inflate creates the tree and calls bind. bind
 * checks activity_container before watermark and throws a NullPointerException naming whichever is
 * missing first.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView activityContainer;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  /**
   * Reached only from bind, after both children have been found.
   */
  private ActivityTabBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView activityContainer,
      @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.activityContainer = activityContainer;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment is the separate addView step, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTabBinding bind(@NonNull View rootView) {
    int id;
    // If activity_container is absent, watermark is never looked up and the message names
    // activity_container.
    missingId: {
      id = R.id.activity_container;
      FragmentContainerView activityContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (activityContainer == null) {
        break missingId;
      }

      id = R.id.watermark;
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new ActivityTabBinding((FrameLayout) rootView, activityContainer, watermark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
