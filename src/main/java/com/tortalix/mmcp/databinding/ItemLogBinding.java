/*
 * Binds the item_log layout, whose LinearLayout root holds a single text view identified by the
 * platform ID text1. inflate creates the view and then runs bind; bind can also wrap an existing
 * view. If the text view cannot be found, bind throws instead of returning a binding.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ViewFinder;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_log.
 */
public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text1;

  private ItemLogBinding(@NonNull LinearLayout rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the returned view as the layout root; attaching happens only through the
    // explicit addView.
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The ID comes from android.R, the platform's resources, rather than this app's R, so the
      // layout must give the text view the framework text1 ID.
      id = android.R.id.text1;
      // This lookup goes through ViewFinder with the ID as its first argument; a null result is
      // treated as a missing view, as in the other checks.
      TextView text1 = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (text1 == null) {
        break missingId;
      }

      return new ItemLogBinding((LinearLayout) rootView, text1);
    }
    // For a platform ID, getResourceName resolves under the android package, so the message names
    // android:id/text1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
