/*
 * Binds the activity_crash layout: a LinearLayout root holding the crashTitle bar and the
 * versionTip and message text views, all required. Either inflate overload builds the view tree
 * and hands it to bind, which finds each child by id.
 */
package com.tortalix.libbase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.libbase.R;
import com.tortalix.libbase.base.view.CustomBar;

/** ViewBinding of activity_crash. */
public final class ActivityCrashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomBar crashTitle;

  @NonNull
  public final TextView versionTip;

  @NonNull
  public final TextView message;

  private ActivityCrashBinding(@NonNull LinearLayout rootView, @NonNull CustomBar crashTitle, @NonNull TextView versionTip, @NonNull TextView message) {
    this.rootView = rootView;
    this.crashTitle = crashTitle;
    this.versionTip = versionTip;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs; attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_crash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrashBinding bind(@NonNull View view) {
    // id always holds the id of the last lookup, so the exception names the first view not found;
    // a missing versionTip, for instance, reports the resource name of R.id.versionTip.
    int id = R.id.crashTitle;
    CustomBar crashTitle = ViewBindings.findChildViewById(view, id);
    if (crashTitle != null) {
      id = R.id.versionTip;
      TextView versionTip = ViewBindings.findChildViewById(view, id);
      if (versionTip != null) {
        id = R.id.message;
        TextView message = ViewBindings.findChildViewById(view, id);
        if (message != null) {
          // The view given to bind must itself be a LinearLayout, or this cast throws.
          return new ActivityCrashBinding((LinearLayout) view, crashTitle, versionTip, message);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
