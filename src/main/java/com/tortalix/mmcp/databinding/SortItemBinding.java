/*
 * Binds sort_item: a LinearLayout root holding a SwitchView from com.tortalix.libbase, an
 * AppCompatImageView and a TextView title. inflate creates the tree and then calls bind. bind
 * checks the three children in order and throws NullPointerException with the resource name of the
 * first one it cannot find. It returns a binding only when all three exist.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.SwitchView;
import com.tortalix.mmcp.R;

public final class SortItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name follows the resource ID isClose as written; bind casts whatever view has that
   * ID to SwitchView.
   */
  @NonNull
  public final SwitchView isClose;

  @NonNull
  public final AppCompatImageView sortButton;

  @NonNull
  public final TextView title;

  private SortItemBinding(@NonNull LinearLayout rootView, @NonNull SwitchView isClose,
      @NonNull AppCompatImageView sortButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.isClose = isClose;
    this.sortButton = sortButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the root is added to parent only through addView, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.sort_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID kept for the error message.
    int id;
    missingId: {
      // isClose is looked up first, so if every child is missing, the error names isClose.
      id = R.id.isClose;
      SwitchView isClose = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (isClose == null) {
        break missingId;
      }

      id = R.id.sort_button;
      AppCompatImageView sortButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line is reached only after all three lookups succeed; a root that is not a
      // LinearLayout fails this cast with ClassCastException.
      return new SortItemBinding((LinearLayout) rootView, isClose, sortButton, title);
    }
    // id still holds the failing ID, so a tree lacking sort_button gives a message ending in
    // id/sort_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
