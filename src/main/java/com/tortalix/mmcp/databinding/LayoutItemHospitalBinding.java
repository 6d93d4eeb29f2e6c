/*
 * Binds the layout_item_hospital layout, a LinearLayoutCompat root with two text views and an
 * image view. It follows the same flow as the other bindings: inflate without attaching,
 * optionally add the root to the parent, then bind. bind resolves each child id through od_2.a and
 * builds the holder only when none of the results is null.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.internal.mlkit_vision_face_bundled.od_2;
import com.tortalix.mmcp.R;

import binding.ViewBinding;

public final class LayoutItemHospitalBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView hospStatus;

  @NonNull
  public final TextView hospTv;

  @NonNull
  public final AppCompatImageView iv;

  private LayoutItemHospitalBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView hospStatus, @NonNull TextView hospTv, @NonNull AppCompatImageView iv) {
    this.rootView = rootView;
    this.hospStatus = hospStatus;
    this.hospTv = hospTv;
    this.iv = iv;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemHospitalBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemHospitalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the item root that bind expects.
    View root = inflater.inflate(R.layout.layout_item_hospital, parent, false);
    // attachToParent true with a null parent throws a NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemHospitalBinding bind(@NonNull View rootView) {
    int id;
    // Each result is cast and checked in the order hosp_status, hosp_tv, iv. A null result breaks
    // out with id still set, so if hosp_tv is null the message names hosp_tv and iv is never
    // looked up.
    missingId: {
      id = R.id.hosp_status;
      TextView hospStatus = (TextView) od_2.a(id, rootView);
      if (hospStatus == null) {
        break missingId;
      }

      id = R.id.hosp_tv;
      TextView hospTv = (TextView) od_2.a(id, rootView);
      if (hospTv == null) {
        break missingId;
      }

      id = R.id.iv;
      AppCompatImageView iv = (AppCompatImageView) od_2.a(id, rootView);
      if (iv == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new LayoutItemHospitalBinding((LinearLayoutCompat) rootView, hospStatus, hospTv, iv);
    }
    // The failing id is resolved to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
