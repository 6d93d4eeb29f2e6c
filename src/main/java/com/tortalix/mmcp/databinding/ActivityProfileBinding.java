/*
 * Holds typed references to the views of the activity_profile layout so callers can reach them
 * without repeated lookups. A caller gets an instance from either inflate overload, which inflates
 * the layout and passes its root to bind, or by calling bind directly on a root that is already
 * inflated. bind looks up each required child by id in a fixed order. It either builds the binding
 * from all six views or throws, naming the first id it could not find. Every field is final and
 * set once in the private constructor, so a binding keeps the views found at bind time.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a WaterMarkLinearLayout rather
   * than a plain View.
   */
  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final AppCompatImageView iconEdit;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final LinearLayout llInfoContainer;

  @NonNull
  public final FrameLayout llPendingTip;

  @NonNull
  public final TextView tvStatusTip;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so no field ever
   * holds null.
   */
  private ActivityProfileBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull CustomBar customBar, @NonNull AppCompatImageView iconEdit,
      @NonNull AppCompatImageView ivAvatar, @NonNull LinearLayout llInfoContainer,
      @NonNull FrameLayout llPendingTip, @NonNull TextView tvStatusTip) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.iconEdit = iconEdit;
    this.ivAvatar = ivAvatar;
    this.llInfoContainer = llInfoContainer;
    this.llPendingTip = llPendingTip;
    this.tvStatusTip = tvStatusTip;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but never attached through the inflater, so it only supplies layout
    // params for the root. Attaching is done separately below, so bind always gets the inflated
    // root itself. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the break leaves id set to that
    // value, so the message below names it.
    int id;
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.icon_edit;
      AppCompatImageView iconEdit = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconEdit == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ll_info_container;
      LinearLayout llInfoContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llInfoContainer == null) {
        break missingId;
      }

      id = R.id.ll_pending_tip;
      FrameLayout llPendingTip = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPendingTip == null) {
        break missingId;
      }

      id = R.id.tv_status_tip;
      TextView tvStatusTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTip == null) {
        break missingId;
      }

      return new ActivityProfileBinding((WaterMarkLinearLayout) rootView, customBar, iconEdit,
          ivAvatar, llInfoContainer, llPendingTip, tvStatusTip);
    }
    // getResourceName gives the full resource name. For example, it gives package:id/icon_edit
    // when icon_edit is the first missing child; custom_bar, checked before it, was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
