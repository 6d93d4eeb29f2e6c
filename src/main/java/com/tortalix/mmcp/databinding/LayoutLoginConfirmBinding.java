/*
 * Binds the layout_login_confirm layout, a ConstraintLayout root holding a cancel text view, a
 * close image, a submit button and a title text view. The inflate overloads produce the view tree
 * and delegate to bind. bind checks the four ids in a fixed order and returns a filled holder or
 * throws naming the first missing id.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class LayoutLoginConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Here cancel is a TextView, while close is the image.
   */
  @NonNull
  public final TextView cancel;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final TextView title;

  private LayoutLoginConfirmBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull AppCompatImageView close, @NonNull MaterialButton submitTv,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.close = close;
    this.submitTv = submitTv;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so the root returned here is the layout's own root, not
    // the parent.
    View root = inflater.inflate(R.layout.layout_login_confirm, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginConfirmBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cancel, close, submit_tv, title, and any null jumps to the throw. If submit_tv
    // is missing, the first two are found, the message names submit_tv, and title is skipped.
    missingId: {
      id = R.id.cancel;
      TextView cancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new LayoutLoginConfirmBinding((ConstraintLayout) rootView, cancel, close, submitTv,
          title);
    }
    // Turns the id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
