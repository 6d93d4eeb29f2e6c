/*
 * Wraps the verify-code layout so callers get typed references to its views instead of repeated id
 * lookups. Both inflate overloads inflate the layout detached and end in bind, and bind can also
 * be called on a tree that is already inflated. bind checks every required id in a fixed order and
 * builds the instance only when all are found. The watermark field and getRoot return the same
 * object.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.simple.vclayout.VerCodeEditText;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityVerifycodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView tip2;

  @NonNull
  public final VerCodeEditText vcEt1;

  /**
   * Not found by id: bind fills this with the root view itself.
   */
  @NonNull
  public final LinearLayoutCompat watermark;

  private ActivityVerifycodeBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView count,
      @NonNull CustomBar customBar, @NonNull TextView endTagTv, @NonNull TextView tip1,
      @NonNull TextView tip2, @NonNull VerCodeEditText vcEt1,
      @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.count = count;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.tip1 = tip1;
    this.tip2 = tip2;
    this.vcEt1 = vcEt1;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifycodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes no layout params from a parent and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifycodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and then attached by hand. A parent passed only for
    // layout params is therefore never joined unless asked. If attachToParent is true, parent must
    // not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_verifycode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifycodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the id that failed.
    // For example, if count through tip2 are found but vcEt1 is not, the message names vcEt1.
    missingId: {
      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.end_tag_tv;
      TextView endTagTv = ViewBindings.findChildViewById(rootView, id);
      if (endTagTv == null) {
        break missingId;
      }

      id = R.id.tip1;
      TextView tip1 = ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.tip2;
      TextView tip2 = ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      id = R.id.vcEt1;
      VerCodeEditText vcEt1 = ViewBindings.findChildViewById(rootView, id);
      if (vcEt1 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayoutCompat. It runs
      // only after all six lookups succeed.
      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      return new ActivityVerifycodeBinding((LinearLayoutCompat) rootView, count, customBar,
          endTagTv, tip1, tip2, vcEt1, watermark);
    }
    // Turns the numeric id into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
