/*
 * Binds the item_more layout, whose LinearLayoutCompat root holds a text view, an image view and a
 * checkbox. An instance comes from inflate, which inflates the layout and hands the root to bind,
 * or from bind on an existing view. bind looks up all three children in order and returns a
 * binding only when each one is present.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

/**
 * A view binding for the layout file R.layout.item_more.
 */
public final class ItemMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Typed as AppCompatCheckBox, so bind's cast requires the select view to be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatCheckBox select;

  private ItemMoreBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView content,
      @NonNull AppCompatImageView icon, @NonNull AppCompatCheckBox select) {
    this.rootView = rootView;
    this.content = content;
    this.icon = icon;
    this.select = select;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Kept false so the returned view is this layout's root; attaching, when requested, is done by
    // the addView below.
    View root = inflater.inflate(R.layout.item_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run content, icon, select; each assigns id before its check, so a break leaves id on
    // the first child not found. If icon is absent, content is discarded and select is never
    // searched.
    missingId: {
      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.select;
      AppCompatCheckBox select = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      // rootView is cast to LinearLayoutCompat, so a different root type throws ClassCastException
      // here.
      return new ItemMoreBinding((LinearLayoutCompat) rootView, content, icon, select);
    }
    // The failing ID is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
