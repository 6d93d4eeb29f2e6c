/*
 * Binds the item_image_text layout, a ConstraintLayout root with three image views and two text
 * views. Callers use inflate to create the views, which then runs bind, or call bind on an
 * existing view. bind finds all five children before it constructs the object, so a returned
 * binding has no null fields. It throws as soon as one child is missing.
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
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_image_text.
 */
public final class ItemImageTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView text;

  /**
   * Bound from the wait_open ID; like the other children, it must exist or bind throws.
   */
  @NonNull
  public final AppCompatImageView waitOpen;

  private ItemImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView count,
      @NonNull AppCompatImageView delete, @NonNull AppCompatImageView icon,
      @NonNull TextView text, @NonNull AppCompatImageView waitOpen) {
    this.rootView = rootView;
    this.count = count;
    this.delete = delete;
    this.icon = icon;
    this.text = text;
    this.waitOpen = waitOpen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater hands back this layout's root; an addView call follows
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The five checks run in a fixed order: count, delete, icon, text, wait_open. The first null
    // breaks out with id still set to that child's ID. If delete is missing, count is discarded
    // and the three later children are never searched.
    missingId: {
      id = R.id.count;
      TextView count = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatImageView delete = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.wait_open;
      AppCompatImageView waitOpen = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (waitOpen == null) {
        break missingId;
      }

      // rootView must really be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemImageTextBinding((ConstraintLayout) rootView, count, delete, icon, text,
          waitOpen);
    }
    // The resource name is looked up from the ID that failed, so the message names the absent
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
