package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ViewLookup;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libjsbridge.R;
import com.tortalix.libjsbridge.view.MyWebView;

/**
 * Binds fragment_web: a FrameLayout root holding the CustomBar, the back ImageView and a
 * MyWebView, each of them required.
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

  private FragmentWebBinding(@NonNull FrameLayout rootView, @NonNull CustomBar customBar,
      @NonNull ImageView ivBack, @NonNull MyWebView web) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.ivBack = ivBack;
    this.web = web;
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
    // Inflates without attaching, so the returned view is the layout root. It is added to the
    // parent only on request, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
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
      // custom_bar is checked first, so it is the name reported when all three views are missing.
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewLookup.findChildViewById(id, rootView);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.web;
      MyWebView web = (MyWebView) ViewLookup.findChildViewById(id, rootView);
      if (web == null) {
        break missingId;
      }

      return new FragmentWebBinding((FrameLayout) rootView, customBar, ivBack, web);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
