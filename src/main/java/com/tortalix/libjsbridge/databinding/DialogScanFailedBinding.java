/*
 * Binds the dialog_scan_failed layout: a LinearLayoutCompat root with eight required TextViews,
 * looked up by id and kept in public final fields. Callers either inflate, which creates the view
 * tree and then delegates to bind, or call bind on a tree they already have. bind resolves every
 * child before building the binding, so a returned object never holds a null field.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

public final class DialogScanFailedBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView negative;

  @NonNull
  public final TextView positive;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView tvDetailInfo;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvErrorMsg;

  @NonNull
  public final TextView tvExpandHint;

  @NonNull
  public final TextView tvScanContent;

  /**
   * Private, so the only way in is bind, which guarantees that every argument was found.
   */
  private DialogScanFailedBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView negative,
      @NonNull TextView positive, @NonNull TextView tip, @NonNull TextView tvDetailInfo,
      @NonNull TextView tvDeviceInfo, @NonNull TextView tvErrorMsg, @NonNull TextView tvExpandHint,
      @NonNull TextView tvScanContent) {
    this.rootView = rootView;
    this.negative = negative;
    this.positive = positive;
    this.tip = tip;
    this.tvDetailInfo = tvDetailInfo;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvErrorMsg = tvErrorMsg;
    this.tvExpandHint = tvExpandHint;
    this.tvScanContent = tvScanContent;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScanFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScanFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root instead of the parent, so
    // bind receives the LinearLayoutCompat; the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_scan_failed, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScanFailedBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    // The labeled block works as a goto: each failed lookup breaks out with id still holding the
    // id being sought, and the code after the block turns it into a message. For example, if both
    // negative and tip are absent, negative is checked first, so negative is the one reported.
    missingId: {
      id = R.id.negative;
      TextView negative = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (negative == null) {
        break missingId;
      }

      id = R.id.positive;
      TextView positive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tv_detail_info;
      TextView tvDetailInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDetailInfo == null) {
        break missingId;
      }

      id = R.id.tv_device_info;
      TextView tvDeviceInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tv_error_msg;
      TextView tvErrorMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      id = R.id.tv_expand_hint;
      TextView tvExpandHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvExpandHint == null) {
        break missingId;
      }

      id = R.id.tv_scan_content;
      TextView tvScanContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScanContent == null) {
        break missingId;
      }

      // The root is cast only here, after all eight children were found, so a missing child is
      // reported before a root of the wrong type would raise ClassCastException.
      return new DialogScanFailedBinding((LinearLayoutCompat) rootView, negative, positive, tip,
          tvDetailInfo, tvDeviceInfo, tvErrorMsg, tvExpandHint, tvScanContent);
    }
    // getResourceName gives a package:type/entry name, e.g. one ending in id/tv_error_msg; the
    // String may reuse the label's name because labels have their own namespace in Java.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
