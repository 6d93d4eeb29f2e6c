/*
 * Binding for the web fragment's layout: inflate builds the tree and hands it to bind, which looks
 * up the bar, back button, web view and watermark beneath the root and only then wraps them. A
 * caller holding an already inflated view can call bind directly instead.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.libjsbridge.R;
import com.tortalix.libjsbridge.view.MyWebView;

/**
 * Binds fragment_web: a FrameLayout root holding the CustomBar, the back ImageView, a
 * MyWebView and the watermark, each of them required.
 */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final MyWebView web;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  private FragmentWebBinding(@NonNull FrameLayout rootView, @NonNull CustomBar customBar,
      @NonNull ImageView ivBack, @NonNull MyWebView web, @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.ivBack = ivBack;
    this.web = web;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the FrameLayout root itself, which bind
    // expects; passing the parent still lets it build fitting layout parameters.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.web;
      MyWebView web = (MyWebView) ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      id = R.id.watermark;
      // No cast is written here: findChildViewById is generic, so its type is inferred from the
      // variable; a view of another type still throws ClassCastException on this assignment.
      WaterMarkLinearLayout watermark = ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // The root cast comes last, so for a root that is not a FrameLayout, missing children are
      // still reported first.
      return new FragmentWebBinding((FrameLayout) rootView, customBar, ivBack, web, watermark);
    }
    // Turns the last id tried into its resource name, e.g. one ending in id/web if the MyWebView
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
