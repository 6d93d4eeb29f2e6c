/*
 * Creates a typed holder for the document scan layout, which has a FrameLayout root and fifteen
 * required children. inflate produces the view tree from the layout resource and always hands it
 * to bind. bind looks up each child by id in a fixed order, stops at the first one missing, and
 * otherwise passes every found view to the private constructor. Instances therefore exist only
 * when every child was found, and they hold references to the views without keeping any state of
 * their own.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;
import com.tortalix.libjsbridge.activity.documentscan.DocumentOverlayView;

import androidx.viewbinding.ViewBinding;

/**
 * The type Activity document scan binding.
 */
public final class ActivityDocumentScanBinding implements ViewBinding {
  /**
   * getRoot returns this root. bind fills it by casting the passed view to FrameLayout, so a
   * layout whose root is another type fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomActionBar;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnRetake;

  @NonNull
  public final FrameLayout cameraContainer;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFlash;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivThumbnail;

  /**
   * Typed as the library's DocumentOverlayView, so the view under the overlayView id must be that
   * class or a subclass. findChildViewById returns a generic type, so a mismatch shows up as a
   * ClassCastException where bind assigns the result, not as a missing-view error.
   */
  @NonNull
  public final DocumentOverlayView overlayView;

  @NonNull
  public final ProgressBar progressDetect;

  @NonNull
  public final FrameLayout scanPreviewContainer;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvScanCount;

  /**
   * Private, so bind is the only caller. The arguments arrive in the same order bind looked them
   * up, and each one has already been checked for null.
   */
  private ActivityDocumentScanBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomActionBar, @NonNull ImageButton btnCapture,
      @NonNull Button btnConfirm, @NonNull Button btnDone, @NonNull Button btnRetake,
      @NonNull FrameLayout cameraContainer, @NonNull ImageView ivClose, @NonNull ImageView ivFlash,
      @NonNull ImageView ivPreview, @NonNull ImageView ivThumbnail,
      @NonNull DocumentOverlayView overlayView, @NonNull ProgressBar progressDetect,
      @NonNull FrameLayout scanPreviewContainer, @NonNull TextView tvHint,
      @NonNull TextView tvScanCount) {
    this.rootView = rootView;
    this.bottomActionBar = bottomActionBar;
    this.btnCapture = btnCapture;
    this.btnConfirm = btnConfirm;
    this.btnDone = btnDone;
    this.btnRetake = btnRetake;
    this.cameraContainer = cameraContainer;
    this.ivClose = ivClose;
    this.ivFlash = ivFlash;
    this.ivPreview = ivPreview;
    this.ivThumbnail = ivThumbnail;
    this.overlayView = overlayView;
    this.progressDetect = progressDetect;
    this.scanPreviewContainer = scanPreviewContainer;
    this.tvHint = tvHint;
    this.tvScanCount = tvScanCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate activity document scan binding.
   *
   * @param inflater the inflater
   * @return the activity document scan binding
   */
  @NonNull
  public static ActivityDocumentScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the inflated root has no parent-derived layout
    // params and is not added to any view group.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate activity document scan binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the activity document scan binding
   */
  @NonNull
  public static ActivityDocumentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach to the inflater regardless of attachToParent. The parent is given
    // only so the inflater can create matching layout params, and attaching happens below by hand.
    View root = inflater.inflate(R.layout.activity_document_scan, parent, false);
    if (attachToParent) {
      // Dereferences parent, so a caller asking to attach must pass a non-null parent.
      parent.addView(root);
    }
    // Runs after any attach. If a child is missing, the exception is thrown after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Bind activity document scan binding.
   *
   * @param rootView the root view
   * @return the activity document scan binding
   */
  @NonNull
  public static ActivityDocumentScanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup leaves this labeled block through break, which skips the return and reaches
    // the throw after the block. Because the lookups run in the listed order, only the first
    // absent id is reported: if btnDone and tvHint were both absent, the message names btnDone.
    missingId: {
      id = R.id.bottomActionBar;
      LinearLayout bottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnRetake;
      Button btnRetake = ViewBindings.findChildViewById(rootView, id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.cameraContainer;
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivFlash;
      ImageView ivFlash = ViewBindings.findChildViewById(rootView, id);
      if (ivFlash == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.overlayView;
      DocumentOverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.progressDetect;
      ProgressBar progressDetect = ViewBindings.findChildViewById(rootView, id);
      if (progressDetect == null) {
        break missingId;
      }

      id = R.id.scanPreviewContainer;
      FrameLayout scanPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanPreviewContainer == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvScanCount;
      TextView tvScanCount = ViewBindings.findChildViewById(rootView, id);
      if (tvScanCount == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null. The root cast to FrameLayout
      // happens here, after every child has been found.
      return new ActivityDocumentScanBinding((FrameLayout) rootView, bottomActionBar, btnCapture,
          btnConfirm, btnDone, btnRetake, cameraContainer, ivClose, ivFlash, ivPreview,
          ivThumbnail, overlayView, progressDetect, scanPreviewContainer, tvHint, tvScanCount);
    }
    // id holds the value assigned just before the lookup that failed. getResourceName converts it
    // into the full resource name, which the exception message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
