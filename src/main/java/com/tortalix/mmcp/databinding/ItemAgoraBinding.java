/*
 * Wraps the item_agora layout: a ConstraintLayout root holding two image views, two text views and
 * a SurfaceView. An instance comes either from inflate, which creates the views and hands the root
 * to bind, or from calling bind directly on a view that is already inflated. bind requires all
 * five children before it constructs the object, so every field of a returned binding is set. A
 * missing child makes it throw.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_agora.
 */
public final class ItemAgoraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView audioIv;

  @NonNull
  public final TextView compare;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * A SurfaceView draws into its own surface rather than through the normal view drawing pass;
   * here it is held like any other child.
   */
  @NonNull
  public final SurfaceView itemSurface;

  @NonNull
  public final TextView name;

  private ItemAgoraBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView audioIv, @NonNull TextView compare,
      @NonNull AppCompatImageView icon, @NonNull SurfaceView itemSurface, @NonNull TextView name) {
    this.rootView = rootView;
    this.audioIv = audioIv;
    this.compare = compare;
    this.icon = icon;
    this.itemSurface = itemSurface;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgoraBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgoraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as this layout's root; the parent,
    // when given, only supplies layout params until addView attaches the root below.
    View root = inflater.inflate(R.layout.item_agora, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgoraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The five lookups run in declaration order; the first null breaks out with id still naming
    // that child. For example, if item_surface is missing, audio_iv, compare and icon were found
    // but are discarded, and name is never looked up.
    missingId: {
      id = R.id.audio_iv;
      AppCompatImageView audioIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (audioIv == null) {
        break missingId;
      }

      id = R.id.compare;
      TextView compare = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (compare == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_surface;
      SurfaceView itemSurface = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (itemSurface == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast ties bind to a ConstraintLayout root; a root of another type fails here with
      // ClassCastException.
      return new ItemAgoraBinding((ConstraintLayout) rootView, audioIv, compare, icon, itemSurface,
          name);
    }
    // The message is built from the resource name of whichever ID was last assigned before the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
