/*
 * Gives typed access to the children of the include_common_title_header layout: one image view and
 * two text views under a ConstraintLayout root. Both inflate overloads end in bind, and bind can
 * also be called on a view that was inflated elsewhere. bind looks up every child before it builds
 * the object, so a returned binding never has a null field.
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
 * A view binding for the layout file R.layout.include_common_title_header.
 */
public final class IncludeCommonTitleHeaderBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns the ConstraintLayout type so callers
   * need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private IncludeCommonTitleHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivAppIcon, @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeCommonTitleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup from which to build layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeCommonTitleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root rather than parent;
    // passing parent still lets the root take layout params from it, and the addView below
    // attaches it only on request.
    View root = inflater.inflate(R.layout.include_common_title_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeCommonTitleHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so after a break it names the first missing child: if
    // tv_desc is absent, the icon already found is dropped, tv_title is never searched and the
    // exception reports tv_desc.
    missingId: {
      id = R.id.iv_app_icon;
      AppCompatImageView ivAppIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; another root type throws
      // ClassCastException instead of the missing-view error.
      return new IncludeCommonTitleHeaderBinding((ConstraintLayout) rootView, ivAppIcon, tvDesc,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
