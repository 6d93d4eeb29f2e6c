/*
 * Holds references to the children of the item_device_info layout: two image views and two text
 * views inside a MaterialCardView root. Instances come from inflate, which inflates the layout and
 * then calls bind, or from bind on an existing view. bind only returns once every child has been
 * found, and it throws at the first one that is missing.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_device_info.
 */
public final class ItemDeviceInfoBinding implements ViewBinding {
  /**
   * The root is a MaterialCardView, so getRoot gives callers that type directly and card styling
   * calls on it need no cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView infoArrow;

  @NonNull
  public final AppCompatImageView infoIcon;

  @NonNull
  public final TextView infoTip;

  @NonNull
  public final TextView infoValue;

  private ItemDeviceInfoBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView infoArrow, @NonNull AppCompatImageView infoIcon,
      @NonNull TextView infoTip, @NonNull TextView infoValue) {
    this.rootView = rootView;
    this.infoArrow = infoArrow;
    this.infoIcon = infoIcon;
    this.infoTip = infoTip;
    this.infoValue = infoValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params are taken from a container and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the card root rather than parent; parent, if
    // non-null, still shapes the root's layout params before addView attaches it.
    View root = inflater.inflate(R.layout.item_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go info_arrow, info_icon, info_tip, info_value. As each assigns id first, a break
    // leaves id on the child that was not found, and later children are skipped: a missing
    // info_icon is reported even if info_value is also absent.
    missingId: {
      id = R.id.info_arrow;
      AppCompatImageView infoArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (infoArrow == null) {
        break missingId;
      }

      id = R.id.info_icon;
      AppCompatImageView infoIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.info_tip;
      TextView infoTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoTip == null) {
        break missingId;
      }

      id = R.id.info_value;
      TextView infoValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoValue == null) {
        break missingId;
      }

      // The cast makes bind accept only a MaterialCardView root; another root type raises
      // ClassCastException instead of the missing-view exception.
      return new ItemDeviceInfoBinding((MaterialCardView) rootView, infoArrow, infoIcon, infoTip,
          infoValue);
    }
    // The resource name of the failing ID, not its integer value, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
