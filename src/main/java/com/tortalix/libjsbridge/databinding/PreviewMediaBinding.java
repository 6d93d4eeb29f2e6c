/*
 * Binds the preview_media tree: a LinearLayoutCompat root holding a ViewPager2 named picture and a
 * CustomBar named title. inflate creates the tree and passes its root to bind. bind looks up
 * picture, then title, and returns an instance holding both, or throws a NullPointerException
 * naming the first ID it could not find.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libjsbridge.R$id;
import com.tortalix.libjsbridge.R$layout;

import androidx.viewbinding.ViewBinding;

public final class PreviewMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ViewPager2 picture;

  @NonNull
  public final CustomBar title;

  private PreviewMediaBinding(@NonNull LinearLayoutCompat rootView, @NonNull ViewPager2 picture,
      @NonNull CustomBar title) {
    this.rootView = rootView;
    this.picture = picture;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation. addView below attaches it only when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R$layout.preview_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewMediaBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so the message after a break names the missing view; for
    // example, with picture present and title absent, it reports title's resource name.
    int id;
    missingId: {
      id = R$id.picture;
      ViewPager2 picture = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R$id.title;
      CustomBar title = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casts the root, so a root of any other class throws ClassCastException.
      return new PreviewMediaBinding((LinearLayoutCompat) rootView, picture, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
