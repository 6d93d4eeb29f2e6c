/*
 * Binds the six child views of the activity_my_wintalk layout to typed final fields under a
 * ConstraintLayout root: two image views, a list, a divider and two text views. The inflate
 * overloads build the layout and hand the root to bind, and bind also accepts a view that was
 * inflated elsewhere. bind looks up the children in a fixed order and calls the private
 * constructor only when all six are found, so every field of a returned binding is non-null.
 * Otherwise it throws a NullPointerException carrying the resource name of the first id not found.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

public final class ActivityMyWintalkBinding implements ViewBinding {
  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final AppCompatImageView deviceBg;

  @NonNull
  public final RecyclerView deviceInfoList;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unbind;

  /**
   * getRoot returns this. It is set from the view passed to bind and cast to ConstraintLayout, so
   * any other root type fails with a ClassCastException after all six lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityMyWintalkBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView back, @NonNull AppCompatImageView deviceBg,
      @NonNull RecyclerView deviceInfoList, @NonNull View divider, @NonNull TextView title,
      @NonNull TextView unbind) {
    this.rootView = rootView;
    this.back = back;
    this.deviceBg = deviceBg;
    this.deviceInfoList = deviceInfoList;
    this.divider = divider;
    this.title = title;
    this.unbind = unbind;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyWintalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyWintalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_my_wintalk, parent, false);
    // A null parent with attachToParent true throws here. The parent given to inflate above only
    // supplies layout params for the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyWintalkBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.device_bg;
      AppCompatImageView deviceBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceBg == null) {
        break missingId;
      }

      id = R.id.device_info_list;
      RecyclerView deviceInfoList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoList == null) {
        break missingId;
      }

      id = R.id.divider;
      // This is looked up as a plain View with no cast, so a view of any type with this id is
      // accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unbind;
      TextView unbind = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unbind == null) {
        break missingId;
      }

      return new ActivityMyWintalkBinding((ConstraintLayout) rootView, back, deviceBg,
          deviceInfoList, divider, title, unbind);
    }
    // id still holds the failing lookup. For example, when back and device_bg are found but
    // device_info_list is not, the message ends with the resource name of device_info_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
