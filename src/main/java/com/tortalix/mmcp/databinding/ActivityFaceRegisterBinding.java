/*
 * Binds the activity_face_register layout to typed fields: a camera container, a capture button,
 * success and register views, tip texts, and an included title header. The inflate overloads
 * inflate the layout and pass its root to bind. bind looks up each required id in order, returns a
 * fully populated binding, or throws naming the first id it could not find. The included header is
 * not stored as a raw view. It is wrapped in its own IncludeCommonTitleHeaderBinding, so its inner
 * views are reached through headerLayout.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libjsbridge.activity.facedetect.CircleFrameLayout;
import com.tortalix.mmcp.R;

public final class ActivityFaceRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCapture;

  /**
   * This is the container type from the face-detect package, and it is found and cast like any
   * plain view.
   */
  @NonNull
  public final CircleFrameLayout cameraContainer;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final FrameLayout frameTitle;

  /**
   * This is a nested binding and not a View; it is built inside bind from the included layout's
   * root.
   */
  @NonNull
  public final IncludeCommonTitleHeaderBinding headerLayout;

  /**
   * This is a ConstraintLayout Group, so it is a helper whose visibility is applied to the views
   * it references rather than a container of its own.
   */
  @NonNull
  public final Group registerGroup;

  @NonNull
  public final Group successGroup;

  @NonNull
  public final AppCompatImageView successIv;

  @NonNull
  public final TextView successTv;

  @NonNull
  public final TextView switchLogin;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView tip2;

  @NonNull
  public final TextView tip3;

  private ActivityFaceRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCapture, @NonNull CircleFrameLayout cameraContainer,
      @NonNull CustomBar customBar, @NonNull FrameLayout frameTitle,
      @NonNull IncludeCommonTitleHeaderBinding headerLayout, @NonNull Group registerGroup,
      @NonNull Group successGroup, @NonNull AppCompatImageView successIv,
      @NonNull TextView successTv, @NonNull TextView switchLogin, @NonNull TextView tip1,
      @NonNull TextView tip2, @NonNull TextView tip3) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.cameraContainer = cameraContainer;
    this.customBar = customBar;
    this.frameTitle = frameTitle;
    this.headerLayout = headerLayout;
    this.registerGroup = registerGroup;
    this.successGroup = successGroup;
    this.successIv = successIv;
    this.successTv = successTv;
    this.switchLogin = switchLogin;
    this.tip1 = tip1;
    this.tip2 = tip2;
    this.tip3 = tip3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, and the code below attaches it by
    // hand when asked to, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_face_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // The lookups run in a fixed order, and the first null breaks to the throw, so later ids are
    // never checked once one is missing.
    missingId: {
      id = R.id.btnCapture;
      MaterialButton btnCapture = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.cameraContainer;
      CircleFrameLayout cameraContainer = (CircleFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.frame_title;
      FrameLayout frameTitle = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameTitle == null) {
        break missingId;
      }

      id = R.id.header_layout;
      // The include's root is taken as a plain View with no cast, because its type is checked by
      // the nested binding and not here.
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // This runs before register_group is looked up, so any failure inside the header's bind
      // happens before the later views are checked.
      IncludeCommonTitleHeaderBinding binding_headerLayout = IncludeCommonTitleHeaderBinding.bind(headerLayout);

      id = R.id.register_group;
      // A Group in the tree is found by id like any other view, so a missing Group stops bind in
      // the same way as a missing visible view.
      Group registerGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (registerGroup == null) {
        break missingId;
      }

      id = R.id.success_group;
      Group successGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (successGroup == null) {
        break missingId;
      }

      id = R.id.success_iv;
      AppCompatImageView successIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (successIv == null) {
        break missingId;
      }

      id = R.id.success_tv;
      TextView successTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (successTv == null) {
        break missingId;
      }

      id = R.id.switch_login;
      TextView switchLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (switchLogin == null) {
        break missingId;
      }

      id = R.id.tip_1;
      TextView tip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.tip_2;
      TextView tip2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      id = R.id.tip_3;
      TextView tip3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip3 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after
      // every child was found.
      return new ActivityFaceRegisterBinding((ConstraintLayout) rootView, btnCapture,
          cameraContainer, customBar, frameTitle, binding_headerLayout, registerGroup, successGroup,
          successIv, successTv, switchLogin, tip1, tip2, tip3);
    }
    // This is reached only by break, with id left at the failing lookup. For example, if
    // success_iv and tip_3 are both missing, only success_iv is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
