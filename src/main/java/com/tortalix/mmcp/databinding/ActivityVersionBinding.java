/*
 * Binds the version layout, whose root is a WaterMarkLinearLayout, to typed fields for its bar and
 * two text views. Both inflate overloads inflate the layout detached and pass it to bind. bind
 * looks up the three required ids in order and throws on the first one that is absent.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

public final class ActivityVersionBinding implements ViewBinding {
  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final TextView versionTv;

  private ActivityVersionBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull CustomBar customBar, @NonNull TextView endTagTv, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then calls addView only on request. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVersionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run custom_bar, end_tag_tv, then version_tv, and id keeps the last one tried. If
    // both end_tag_tv and version_tv are absent, only end_tag_tv is reported.
    missingId: {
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

      id = R.id.version_tv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a WaterMarkLinearLayout.
      return new ActivityVersionBinding((WaterMarkLinearLayout) rootView, customBar, endTagTv,
          versionTv);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
