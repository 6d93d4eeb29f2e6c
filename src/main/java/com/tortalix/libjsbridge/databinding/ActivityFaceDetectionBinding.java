package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity face detection binding.
 */
public final class ActivityFaceDetectionBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout, so this layout's root must be a FrameLayout or
   * binding fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextureView cView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextureView rView;

  /**
   * Called only from bind, after all four lookups succeeded.
   */
  private ActivityFaceDetectionBinding(@NonNull FrameLayout rootView, @NonNull TextureView cView,
      @NonNull ImageView imageView, @NonNull ImageView ivClose, @NonNull TextureView rView) {
    this.rootView = rootView;
    this.cView = cView;
    this.imageView = imageView;
    this.ivClose = ivClose;
    this.rView = rView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate activity face detection binding.
   *
   * @param inflater the inflater
   * @return the activity face detection binding
   */
  @NonNull
  public static ActivityFaceDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent drops the root element's layout_* attributes.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate activity face detection binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the activity face detection binding
   */
  @NonNull
  public static ActivityFaceDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params. Attaching is done by hand so that
    // bind receives the root, not the parent.
    View root = inflater.inflate(R.layout.activity_face_detection, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind activity face detection binding.
   *
   * @param rootView the root view
   * @return the activity face detection binding
   */
  @NonNull
  public static ActivityFaceDetectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks here with id naming that view. Lookups stop at the first miss, so
    // only one missing view is ever reported.
    missingId: {
      id = R.id.cView;
      TextureView cView = ViewBindings.findChildViewById(rootView, id);
      if (cView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rView;
      TextureView rView = ViewBindings.findChildViewById(rootView, id);
      if (rView == null) {
        break missingId;
      }

      return new ActivityFaceDetectionBinding((FrameLayout) rootView, cView, imageView, ivClose,
          rView);
    }
    // Converts the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
