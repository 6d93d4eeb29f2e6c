/*
 * Binds the activity_face_photo_view layout, which has a face image, a progress bar, an error
 * text, a hint text and a modify button, to typed fields. The inflate overloads inflate the layout
 * and pass its root to bind. bind looks up six required children in a fixed order, casts the root
 * to ConstraintLayout, and either builds the binding or reports the first id it could not find.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityFacePhotoViewBinding implements ViewBinding {
  /**
   * This field is the root of the inflated tree and is returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnModifyFace;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final ImageView ivFacePhoto;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvHint;

  private ActivityFacePhotoViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnModifyFace, @NonNull CustomBar customBar, @NonNull ImageView ivFacePhoto,
      @NonNull ProgressBar progressBar, @NonNull TextView tvError, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.btnModifyFace = btnModifyFace;
    this.customBar = customBar;
    this.ivFacePhoto = ivFacePhoto;
    this.progressBar = progressBar;
    this.tvError = tvError;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFacePhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload gives no parent and does not attach, so the caller places the root itself, for
    // example through setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFacePhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always passed as false here, so the call returns the layout root that bind
    // expects; the parent only supplies layout params until addView runs below.
    View root = inflater.inflate(R.layout.activity_face_photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFacePhotoViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // Each failed lookup jumps past the return statement to the throw, so the constructor runs
    // only when all six views were found.
    missingId: {
      id = R.id.btn_modify_face;
      TextView btnModifyFace = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnModifyFace == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.iv_face_photo;
      ImageView ivFacePhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFacePhoto == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; if the root has another type,
      // this throws ClassCastException after all the children were found.
      return new ActivityFacePhotoViewBinding((ConstraintLayout) rootView, btnModifyFace, customBar,
          ivFacePhoto, progressBar, tvError, tvHint);
    }
    // getResourceName turns the stored int id into its package:type/entry name for the message,
    // which names only the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
