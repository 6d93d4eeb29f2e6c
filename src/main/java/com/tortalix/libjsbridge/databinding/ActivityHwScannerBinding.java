/*
 * Wraps the hardware scanner layout in a typed holder. inflate creates the view tree and passes it
 * to bind, which collects eight required children by id and passes them to a private constructor
 * together with the root. One field, layoutFr, is not looked up: it is the root itself, cast to
 * FrameLayout. The first id that cannot be found ends bind with an exception naming it.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity hw scanner binding.
 */
public final class ActivityHwScannerBinding implements ViewBinding {
  /**
   * getRoot returns this root. It is the same object as layoutFr, because bind passes the cast
   * root view for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final AppCompatImageView edit;

  @NonNull
  public final LinearLayout images;

  /**
   * Holds the root view rather than a looked-up child, so it always equals getRoot and can never
   * be the cause of a missing-view exception.
   */
  @NonNull
  public final FrameLayout layoutFr;

  @NonNull
  public final LinearLayout light;

  @NonNull
  public final ImageView lightIv;

  @NonNull
  public final TextView lightTv;

  @NonNull
  public final AppCompatImageView location;

  @NonNull
  public final TextView tip;

  /**
   * Private, so bind is the only way to get an instance. It stores each reference as passed and
   * checks nothing itself.
   */
  private ActivityHwScannerBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView back,
      @NonNull AppCompatImageView edit, @NonNull LinearLayout images, @NonNull FrameLayout layoutFr,
      @NonNull LinearLayout light, @NonNull ImageView lightIv, @NonNull TextView lightTv,
      @NonNull AppCompatImageView location, @NonNull TextView tip) {
    this.rootView = rootView;
    this.back = back;
    this.edit = edit;
    this.images = images;
    this.layoutFr = layoutFr;
    this.light = light;
    this.lightIv = lightIv;
    this.lightTv = lightTv;
    this.location = location;
    this.tip = tip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate activity hw scanner binding.
   *
   * @param inflater the inflater
   * @return the activity hw scanner binding
   */
  @NonNull
  public static ActivityHwScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attach, so the root is neither attached
    // nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate activity hw scanner binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the activity hw scanner binding
   */
  @NonNull
  public static ActivityHwScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because attachToParent is always passed as false here. The
    // parent is supplied only so that layout params fit it, and attaching is done by hand when
    // requested.
    View root = inflater.inflate(R.layout.activity_hw_scanner, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so it has to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind activity hw scanner binding.
   *
   * @param rootView the root view
   * @return the activity hw scanner binding
   */
  @NonNull
  public static ActivityHwScannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break leaves this labeled block for the throw below. The lookups run in a fixed order,
    // so when several views are absent, such as light_iv and tip, only the first one, light_iv, is
    // named.
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.edit;
      AppCompatImageView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.images;
      LinearLayout images = ViewBindings.findChildViewById(rootView, id);
      if (images == null) {
        break missingId;
      }

      // Taken directly from the root without a lookup and without updating id. A root that is not
      // a FrameLayout therefore fails here with a ClassCastException, not with the missing-view
      // message.
      FrameLayout layoutFr = (FrameLayout) rootView;

      id = R.id.light;
      LinearLayout light = ViewBindings.findChildViewById(rootView, id);
      if (light == null) {
        break missingId;
      }

      id = R.id.light_iv;
      ImageView lightIv = ViewBindings.findChildViewById(rootView, id);
      if (lightIv == null) {
        break missingId;
      }

      id = R.id.light_tv;
      TextView lightTv = ViewBindings.findChildViewById(rootView, id);
      if (lightTv == null) {
        break missingId;
      }

      id = R.id.location;
      AppCompatImageView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded. layoutFr and the first argument refer to
      // the same root view.
      return new ActivityHwScannerBinding((FrameLayout) rootView, back, edit, images, layoutFr,
          light, lightIv, lightTv, location, tip);
    }
    // id is the value set just before the lookup that broke out. getResourceName turns it into the
    // full resource name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
