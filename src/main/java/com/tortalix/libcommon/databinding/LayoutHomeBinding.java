/*
 * Wraps the layout_home layout, whose LinearLayout root has no bound children, so bind only checks
 * and casts the root. Both inflate overloads inflate without attaching, optionally add the root to
 * the given parent, and then bind it.
 */
package com.tortalix.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tortalix.libcommon.R$layout;

public final class LayoutHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutHomeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static LayoutHomeBinding bind(@NonNull View view) {
    // There are no child ids to look up, so this is the only check. A null view throws
    // NullPointerException naming rootView, and a view that is not a LinearLayout throws
    // ClassCastException at the cast.
    if (view != null) {
      return new LayoutHomeBinding((LinearLayout) view);
    }
    throw new NullPointerException("rootView");
  }

  @NonNull
  public static LayoutHomeBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static LayoutHomeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
    View root = layoutInflater.inflate(R$layout.layout_home, viewGroup, false);
    if (attachToParent) {
      viewGroup.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }
}
