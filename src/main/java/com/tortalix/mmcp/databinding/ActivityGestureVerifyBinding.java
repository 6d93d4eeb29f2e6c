/*
 * Binds the gesture-verify layout to typed fields. inflate loads the layout and passes its root to
 * bind. bind finds the header include, the PatternLockerView and the switch-login TextView by id
 * and builds the instance. If any view is not found, construction stops with a
 * NullPointerException that names the missing resource.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.ihsg.patternlocker.PatternLockerView;
import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

public final class ActivityGestureVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IncludeCommonTitleHeaderBinding headerLayout;

  @NonNull
  public final PatternLockerView patternLockView;

  @NonNull
  public final TextView switchLogin;

  private ActivityGestureVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull IncludeCommonTitleHeaderBinding headerLayout,
      @NonNull PatternLockerView patternLockView, @NonNull TextView switchLogin) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.patternLockView = patternLockView;
    this.switchLogin = switchLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGestureVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestureVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root rather than the
    // parent, while the parent still supplies layout params. Attaching is done by hand below, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_gesture_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestureVerifyBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before the null check. A break jumps to the throw with id
    // naming the first view not found. For example, if pattern_lock_view is absent, the message
    // names that resource and switch_login is never looked up.
    missingId: {
      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // The included header's root is wrapped in its own binding, so its children are reached
      // through headerLayout rather than through fields of this class.
      IncludeCommonTitleHeaderBinding binding_headerLayout = IncludeCommonTitleHeaderBinding.bind(headerLayout);

      id = R.id.pattern_lock_view;
      PatternLockerView patternLockView = (PatternLockerView) ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      id = R.id.switch_login;
      TextView switchLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (switchLogin == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. A root of any other type fails here
      // with ClassCastException rather than with the missing-view error.
      return new ActivityGestureVerifyBinding((ConstraintLayout) rootView, binding_headerLayout,
          patternLockView, switchLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
