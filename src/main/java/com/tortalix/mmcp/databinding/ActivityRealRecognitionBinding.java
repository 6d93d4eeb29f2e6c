/*
 * Binds the activity_real_recognition layout to eleven typed fields so calling code can use its
 * image, text, scroll and plain views directly. The inflate overloads create the view tree and
 * delegate to bind, and bind may also be called alone on a root inflated elsewhere. Lookups run
 * alphabetically by id, from add_device to title. The first lookup that returns null stops the
 * process with an exception carrying that id's resource name. The root, a LinearLayout, stays
 * private and is returned by getRoot.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityRealRecognitionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addDevice;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView deviceStatus;

  /**
   * Kept as a plain View: its lookup has no cast, so a view of any type with the divider id
   * satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView recordWave;

  /**
   * bind requires this to be a ScrollView or a subclass; otherwise the cast fails with
   * ClassCastException.
   */
  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final AppCompatImageView speechBt;

  @NonNull
  public final AppCompatImageView speechFloat;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  /**
   * The parameters follow the order bind uses. Adding a view means extending the field list, this
   * signature and the call at the end of bind together.
   */
  private ActivityRealRecognitionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addDevice, @NonNull AppCompatImageView back, @NonNull TextView content,
      @NonNull TextView deviceStatus, @NonNull View divider, @NonNull AppCompatImageView recordWave,
      @NonNull ScrollView scroll, @NonNull AppCompatImageView speechBt,
      @NonNull AppCompatImageView speechFloat, @NonNull TextView time, @NonNull TextView title) {
    this.rootView = rootView;
    this.addDevice = addDevice;
    this.back = back;
    this.content = content;
    this.deviceStatus = deviceStatus;
    this.divider = divider;
    this.recordWave = recordWave;
    this.scroll = scroll;
    this.speechBt = speechBt;
    this.speechFloat = speechFloat;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRealRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached and without layout
    // params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRealRecognitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. Attaching goes through addView afterwards, so bind
    // receives the inflated root itself in both cases rather than the parent the inflater would
    // otherwise return.
    View root = inflater.inflate(R.layout.activity_real_recognition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRealRecognitionBinding bind(@NonNull View rootView) {
    int id;
    // Example: if device_status is missing, the three lookups before it succeed, the break skips
    // the remaining seven, and the throw reports R.id.device_status.
    missingId: {
      id = R.id.add_device;
      ImageView addDevice = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addDevice == null) {
        break missingId;
      }

      id = R.id.back;
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.device_status;
      TextView deviceStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast here, so this step only tests that the view is present, not its type.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.record_wave;
      AppCompatImageView recordWave = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (recordWave == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.speech_bt;
      AppCompatImageView speechBt = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (speechBt == null) {
        break missingId;
      }

      id = R.id.speech_float;
      AppCompatImageView speechFloat = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (speechFloat == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActivityRealRecognitionBinding((LinearLayout) rootView, addDevice, back, content,
          deviceStatus, divider, recordWave, scroll, speechBt, speechFloat, time, title);
    }
    // The name is resolved only on failure, so a successful bind never reads the resources.
    // getResourceName can itself throw Resources.NotFoundException if the id has no resource
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
