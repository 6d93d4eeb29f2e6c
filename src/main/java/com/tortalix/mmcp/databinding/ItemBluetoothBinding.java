/*
 * Binds the item_bluetooth layout, which has a ConstraintLayout root, three text views and one
 * image view. inflate creates the view tree and passes its root to bind; bind can also be called
 * directly on an existing view. All four children must be present for bind to build the binding,
 * so its fields are never null.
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
 * A view binding for the layout file R.layout.item_bluetooth.
 */
public final class ItemBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView connect;

  @NonNull
  public final TextView deviceId;

  /**
   * The field and ID are used exactly as the layout declares them, device_ig bound to deviceIg.
   */
  @NonNull
  public final AppCompatImageView deviceIg;

  @NonNull
  public final TextView deviceName;

  private ItemBluetoothBinding(@NonNull ConstraintLayout rootView, @NonNull TextView connect,
      @NonNull TextView deviceId, @NonNull AppCompatImageView deviceIg,
      @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.connect = connect;
    this.deviceId = deviceId;
    this.deviceIg = deviceIg;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root rather than parent; attaching,
    // when asked for, happens through addView.
    View root = inflater.inflate(R.layout.item_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBluetoothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks run in the order connect, device_id, device_ig, device_name; the first absent one
    // ends the block with id set to it, so if both device_id and device_name are missing, only
    // device_id is reported.
    missingId: {
      id = R.id.connect;
      TextView connect = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.device_id;
      TextView deviceId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.device_ig;
      AppCompatImageView deviceIg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceIg == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException at this cast.
      return new ItemBluetoothBinding((ConstraintLayout) rootView, connect, deviceId, deviceIg,
          deviceName);
    }
    // The numeric ID is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
