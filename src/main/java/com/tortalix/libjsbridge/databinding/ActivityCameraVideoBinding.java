/*
 * Builds a typed holder for the camera video layout. inflate turns the layout resource into a view
 * tree, and bind then finds nine required views by id and passes them, with the root, to a private
 * constructor. The one-argument inflate feeds the three-argument one, which always ends in bind.
 * As a result, every instance is fully populated, or creation fails with an exception naming the
 * first missing id.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity camera video binding.
 */
public final class ActivityCameraVideoBinding implements ViewBinding {
  /**
   * getRoot returns this root. bind fills it by casting the passed view to ConstraintLayout, so a
   * root of any other type fails with a ClassCastException when the constructor is called.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cameraCancel;

  @NonNull
  public final PreviewView cameraHolder;

  @NonNull
  public final ImageView cameraOk;

  @NonNull
  public final ImageView icClose;

  @NonNull
  public final Group okGroup;

  @NonNull
  public final Group recordGroup;

  @NonNull
  public final ImageView switchCamera;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView videoButton;

  /**
   * Private, so bind is the only way to get an instance. It only stores references, and bind has
   * already checked that each one is non-null.
   */
  private ActivityCameraVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cameraCancel, @NonNull PreviewView cameraHolder,
      @NonNull ImageView cameraOk, @NonNull ImageView icClose, @NonNull Group okGroup,
      @NonNull Group recordGroup, @NonNull ImageView switchCamera, @NonNull TextView time,
      @NonNull ImageView videoButton) {
    this.rootView = rootView;
    this.cameraCancel = cameraCancel;
    this.cameraHolder = cameraHolder;
    this.cameraOk = cameraOk;
    this.icClose = icClose;
    this.okGroup = okGroup;
    this.recordGroup = recordGroup;
    this.switchCamera = switchCamera;
    this.time = time;
    this.videoButton = videoButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate activity camera video binding.
   *
   * @param inflater the inflater
   * @return the activity camera video binding
   */
  @NonNull
  public static ActivityCameraVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach. The inflater therefore has no parent from which to build
    // layout params for the root, and the root is left detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate activity camera video binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the activity camera video binding
   */
  @NonNull
  public static ActivityCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing the
    // parent still lets it create layout params suited to that parent, and the next step handles
    // any attaching.
    View root = inflater.inflate(R.layout.activity_camera_video, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so it must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind activity camera video binding.
   *
   * @param rootView the root view
   * @return the activity camera video binding
   */
  @NonNull
  public static ActivityCameraVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block, which skips the return and falls through
    // to the throw. Reaching the return means all nine lookups succeeded. Lookups run in a fixed
    // order, so only the first absent id is reported: if camera_ok and time were both absent, the
    // message names camera_ok.
    missingId: {
      id = R.id.camera_cancel;
      ImageView cameraCancel = ViewBindings.findChildViewById(rootView, id);
      if (cameraCancel == null) {
        break missingId;
      }

      id = R.id.camera_holder;
      PreviewView cameraHolder = ViewBindings.findChildViewById(rootView, id);
      if (cameraHolder == null) {
        break missingId;
      }

      id = R.id.camera_ok;
      ImageView cameraOk = ViewBindings.findChildViewById(rootView, id);
      if (cameraOk == null) {
        break missingId;
      }

      id = R.id.ic_close;
      ImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ok_group;
      androidx.constraintlayout.widget.Group okGroup = ViewBindings.findChildViewById(rootView, id);
      if (okGroup == null) {
        break missingId;
      }

      id = R.id.record_group;
      androidx.constraintlayout.widget.Group recordGroup = ViewBindings.findChildViewById(rootView, id);
      if (recordGroup == null) {
        break missingId;
      }

      id = R.id.switch_camera;
      ImageView switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.video_button;
      ImageView videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      return new ActivityCameraVideoBinding((ConstraintLayout) rootView, cameraCancel, cameraHolder,
          cameraOk, icClose, okGroup, recordGroup, switchCamera, time, videoButton);
    }
    // id still holds the value set just before the lookup that failed. getResourceName expands it
    // into a full resource name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
