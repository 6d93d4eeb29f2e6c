/*
 * Binds layout_toast, whose FrameLayout root holds a progress bar, an icon and a loadMessage text
 * view. inflate builds the tree under the optional parent and passes it to bind, which requires
 * all three children and throws naming the first one it cannot find.
 */
package com.tortalix.libbase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortalix.libbase.R;

/** ViewBinding of layout_toast. */
public final class LayoutToastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar process;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView loadMessage;

  private LayoutToastBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar process, @NonNull ImageView icon, @NonNull TextView loadMessage) {
    this.rootView = rootView;
    this.process = process;
    this.icon = icon;
    this.loadMessage = loadMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root for bind; when
    // attachToParent is set the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.layout_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToastBinding bind(@NonNull View view) {
    // Lookups run in the order process, icon, loadMessage and stop at the first null, leaving id
    // on that view for the message.
    int id = R.id.process;
    ProgressBar process = ViewBindings.findChildViewById(view, id);
    if (process != null) {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(view, id);
      if (icon != null) {
        id = R.id.loadMessage;
        TextView loadMessage = ViewBindings.findChildViewById(view, id);
        if (loadMessage != null) {
          // Casting the bound view requires it to be the FrameLayout root of this layout.
          return new LayoutToastBinding((FrameLayout) view, process, icon, loadMessage);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
