/*
 * Binds the item_address layout, a LinearLayout root with four image views, two Space views, one
 * SwitchView and one text view, each exposed as a public final field. Callers get an instance from
 * inflate, which inflates the layout and passes its root to bind, or from bind on an existing
 * view. bind fetches the eight children in a fixed order and constructs the binding only once all
 * are found. If any child is missing, it throws and no binding is returned.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.SwitchView;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_address.
 */
public final class ItemAddressBinding implements ViewBinding {
  /**
   * Hidden behind getRoot so that callers reach the root only through the ViewBinding contract,
   * typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView call;

  @NonNull
  public final Space endSpace;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Typed as the base library's SwitchView, so the is_large view in the layout must be that class
   * or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final SwitchView isLarge;

  @NonNull
  public final AppCompatImageView miniIcon;

  @NonNull
  public final AppCompatImageView right;

  @NonNull
  public final Space startSpace;

  @NonNull
  public final TextView text;

  private ItemAddressBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView call,
      @NonNull Space endSpace, @NonNull AppCompatImageView icon, @NonNull SwitchView isLarge,
      @NonNull AppCompatImageView miniIcon, @NonNull AppCompatImageView right,
      @NonNull Space startSpace, @NonNull TextView text) {
    this.rootView = rootView;
    this.call = call;
    this.endSpace = endSpace;
    this.icon = icon;
    this.isLarge = isLarge;
    this.miniIcon = miniIcon;
    this.right = right;
    this.startSpace = startSpace;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is left detached and the caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false so the return value is the layout root itself;
    // attaching, when requested, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.item_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // ViewBindings.findChildViewById searches the views below rootView, not rootView itself, and
    // returns null when the ID is absent. The labelled block lets every null share one exit with
    // id still set to the failing ID, so the eight checks run in declaration order and stop at the
    // first gap.
    missingId: {
      id = R.id.call;
      AppCompatImageView call = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (call == null) {
        break missingId;
      }

      id = R.id.end_space;
      Space endSpace = (Space) ViewBindings.findChildViewById(rootView, id);
      if (endSpace == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.is_large;
      // The lookup returns a plain View, so this cast fails with ClassCastException if is_large is
      // bound to a different class.
      SwitchView isLarge = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (isLarge == null) {
        break missingId;
      }

      id = R.id.mini_icon;
      AppCompatImageView miniIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (miniIcon == null) {
        break missingId;
      }

      id = R.id.right;
      AppCompatImageView right = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.start_space;
      Space startSpace = (Space) ViewBindings.findChildViewById(rootView, id);
      if (startSpace == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout here; any other root type fails with ClassCastException
      // rather than the missing-view error.
      return new ItemAddressBinding((LinearLayout) rootView, call, endSpace, icon, isLarge,
          miniIcon, right, startSpace, text);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message reads as
    // a layout ID rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
