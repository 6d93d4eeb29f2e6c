/*
 * Binds the H5 config layout to typed fields. The root is a WaterMarkLinearLayout, and bind
 * exposes a CustomBar, two MaterialButtons, two AppCompatEditTexts and a Switch. inflate loads the
 * layout and delegates to bind, which resolves the six children in a fixed order and returns a
 * fully populated instance. Otherwise bind throws a NullPointerException naming the first view it
 * could not find.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

public final class ActivityH5ConfigBinding implements ViewBinding {
  @NonNull
  private final WaterMarkLinearLayout rootView;

  /**
   * Every public field is final and non-null once bind returns, so callers can use them without
   * null checks.
   */
  @NonNull
  public final MaterialButton clearTv;

  @NonNull
  public final MaterialButton configTv;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final AppCompatEditText flowTv;

  @NonNull
  public final Switch logSwitch;

  @NonNull
  public final AppCompatEditText seqTv;

  private ActivityH5ConfigBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull MaterialButton clearTv, @NonNull MaterialButton configTv,
      @NonNull CustomBar customBar, @NonNull AppCompatEditText flowTv, @NonNull Switch logSwitch,
      @NonNull AppCompatEditText seqTv) {
    this.rootView = rootView;
    this.clearTv = clearTv;
    this.configTv = configTv;
    this.customBar = customBar;
    this.flowTv = flowTv;
    this.logSwitch = logSwitch;
    this.seqTv = seqTv;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityH5ConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityH5ConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is its own root, not parent.
    // parent.addView then attaches it when requested, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_h5_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityH5ConfigBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run clear_tv, config_tv, custom_bar, flow_tv, log_switch, seq_tv. id always
    // holds the id being resolved, so after a break it names the first absent view. For example, a
    // missing log_switch reports that resource, and seq_tv is never searched.
    missingId: {
      id = R.id.clear_tv;
      // Each cast assumes the view with this id has the declared class. A view of another type
      // throws ClassCastException here instead of the missing-view NullPointerException.
      MaterialButton clearTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (clearTv == null) {
        break missingId;
      }

      id = R.id.config_tv;
      MaterialButton configTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (configTv == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.flow_tv;
      AppCompatEditText flowTv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (flowTv == null) {
        break missingId;
      }

      id = R.id.log_switch;
      Switch logSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (logSwitch == null) {
        break missingId;
      }

      id = R.id.seq_tv;
      AppCompatEditText seqTv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (seqTv == null) {
        break missingId;
      }

      // The root itself is cast to WaterMarkLinearLayout, so bind accepts only a root of that
      // type.
      return new ActivityH5ConfigBinding((WaterMarkLinearLayout) rootView, clearTv, configTv,
          customBar, flowTv, logSwitch, seqTv);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
