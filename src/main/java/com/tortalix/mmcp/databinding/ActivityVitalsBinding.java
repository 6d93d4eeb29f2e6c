/*
 * Binds the vitals layout to fifteen typed view fields, among them image buttons, text views, a
 * FragmentContainerView and two ConstraintLayout Group helpers. Each inflate overload inflates
 * activity_vitals detached, optionally adds it to a parent, and hands it to bind. bind finds each
 * required id in a fixed order and builds the instance only after all fifteen are found, so a
 * returned binding has no null view field. A missing id becomes a NullPointerException that names
 * that resource.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.mmcp.R;

public final class ActivityVitalsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView addDevice;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final TextView deviceStatus;

  /**
   * A FragmentContainerView, a view meant to hold fragments placed into it by its id.
   */
  @NonNull
  public final FragmentContainerView frameId;

  @NonNull
  public final TextView name;

  @NonNull
  public final AppCompatImageView recordWave;

  @NonNull
  public final AppCompatImageView speech;

  @NonNull
  public final AppCompatImageView speechEnd;

  /**
   * A ConstraintLayout Group is a helper view: visibility set on it applies to the views it
   * references, and it draws nothing itself.
   */
  @NonNull
  public final Group speechGroup;

  @NonNull
  public final TextView startTip;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLl;

  /**
   * A second Group, found and required in the same way as speechGroup.
   */
  @NonNull
  public final Group vitalsGroup;

  @NonNull
  public final AppCompatImageView vitalsStart;

  private ActivityVitalsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView addDevice, @NonNull AppCompatImageView back,
      @NonNull TextView deviceStatus, @NonNull FragmentContainerView frameId,
      @NonNull TextView name, @NonNull AppCompatImageView recordWave,
      @NonNull AppCompatImageView speech, @NonNull AppCompatImageView speechEnd,
      @NonNull Group speechGroup, @NonNull TextView startTip, @NonNull TextView time,
      @NonNull TextView title, @NonNull LinearLayout titleLl, @NonNull Group vitalsGroup,
      @NonNull AppCompatImageView vitalsStart) {
    this.rootView = rootView;
    this.addDevice = addDevice;
    this.back = back;
    this.deviceStatus = deviceStatus;
    this.frameId = frameId;
    this.name = name;
    this.recordWave = recordWave;
    this.speech = speech;
    this.speechEnd = speechEnd;
    this.speechGroup = speechGroup;
    this.startTip = startTip;
    this.time = time;
    this.title = title;
    this.titleLl = titleLl;
    this.vitalsGroup = vitalsGroup;
    this.vitalsStart = vitalsStart;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVitalsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVitalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachment off and adds the view afterwards only when attachToParent is
    // true. Because of this, a null parent combined with true fails in addView.
    View root = inflater.inflate(R.layout.activity_vitals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVitalsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is overwritten before each of the fifteen searches and left unchanged by a break. If
    // add_device and back are found but device_status is not, the block exits with id equal to
    // R.id.device_status. The views later in the order are then never searched.
    missingId: {
      id = R.id.add_device;
      ImageView addDevice = ViewBindings.findChildViewById(rootView, id);
      if (addDevice == null) {
        break missingId;
      }

      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.device_status;
      TextView deviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.frame_id;
      FragmentContainerView frameId = ViewBindings.findChildViewById(rootView, id);
      if (frameId == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.record_wave;
      AppCompatImageView recordWave = ViewBindings.findChildViewById(rootView, id);
      if (recordWave == null) {
        break missingId;
      }

      id = R.id.speech;
      AppCompatImageView speech = ViewBindings.findChildViewById(rootView, id);
      if (speech == null) {
        break missingId;
      }

      id = R.id.speech_end;
      AppCompatImageView speechEnd = ViewBindings.findChildViewById(rootView, id);
      if (speechEnd == null) {
        break missingId;
      }

      id = R.id.speech_group;
      // Group extends View, so the generic lookup returns it the same way as the other widgets.
      Group speechGroup = ViewBindings.findChildViewById(rootView, id);
      if (speechGroup == null) {
        break missingId;
      }

      id = R.id.start_tip;
      TextView startTip = ViewBindings.findChildViewById(rootView, id);
      if (startTip == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_ll;
      // The declared type here is LinearLayout, not the LinearLayoutCompat used for the root.
      LinearLayout titleLl = ViewBindings.findChildViewById(rootView, id);
      if (titleLl == null) {
        break missingId;
      }

      id = R.id.vitals_group;
      Group vitalsGroup = ViewBindings.findChildViewById(rootView, id);
      if (vitalsGroup == null) {
        break missingId;
      }

      id = R.id.vitals_start;
      AppCompatImageView vitalsStart = ViewBindings.findChildViewById(rootView, id);
      if (vitalsStart == null) {
        break missingId;
      }

      // The order of the arguments must match the constructor's parameter order, since several of
      // them share a type. The root cast throws ClassCastException if the root is not a
      // LinearLayoutCompat.
      return new ActivityVitalsBinding((LinearLayoutCompat) rootView, addDevice, back, deviceStatus,
          frameId, name, recordWave, speech, speechEnd, speechGroup, startTip, time, title, titleLl,
          vitalsGroup, vitalsStart);
    }
    // getResourceName gives the readable name of the id stored by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
