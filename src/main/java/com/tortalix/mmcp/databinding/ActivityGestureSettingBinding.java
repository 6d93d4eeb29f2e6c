/*
 * Binds the activity_gesture_setting layout, a linear root holding a title bar and a pattern lock
 * view, to typed fields. The inflate overloads inflate it and pass the root to bind. bind looks up
 * the two children in order and throws naming the first one that is missing.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.github.ihsg.patternlocker.PatternLockerView;
import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityGestureSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CustomBar customBar;

  /**
   * This is a PatternLockerView from the patternlocker library, found by id and cast like the
   * framework views.
   */
  @NonNull
  public final PatternLockerView patternLockView;

  private ActivityGestureSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CustomBar customBar, @NonNull PatternLockerView patternLockView) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.patternLockView = patternLockView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGestureSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestureSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that bind receives the layout root itself; attaching then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_gesture_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestureSettingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.pattern_lock_view;
      PatternLockerView patternLockView = (PatternLockerView) ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new ActivityGestureSettingBinding((LinearLayoutCompat) rootView, customBar,
          patternLockView);
    }
    // If both views are absent, only custom_bar is reported, because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
