/*
 * Binds the views of the dialog_screenshot_notice layout, a LinearLayoutCompat root holding two
 * image views and two text views, into typed fields. Both inflate overloads end in bind, and bind
 * can also be called on a root that is already inflated. bind looks up each child by id and throws
 * if any is absent, so a constructed binding always has all four fields set. getRoot returns the
 * root, for example for use as dialog content.
 */
package com.tortalix.libcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libcommon.R$id;
import com.tortalix.libcommon.R$layout;

public final class DialogScreenshotNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final AppCompatImageView iv;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView tip;

  private DialogScreenshotNoticeBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatImageView close, @NonNull AppCompatImageView iv, @NonNull TextView msg, @NonNull TextView tip) {
    this.rootView = rootView;
    this.close = close;
    this.iv = iv;
    this.msg = msg;
    this.tip = tip;
  }

  @NonNull
  public static DialogScreenshotNoticeBinding bind(@NonNull View view) {
    // The id variable is reassigned before each lookup so that the exception at the end names
    // exactly the id that failed. For example, if close and iv are found but msg is not, the
    // message names the msg resource.
    int id = R$id.close;
    AppCompatImageView close = ViewBindings.findChildViewById(view, id);
    if (close != null) {
      id = R$id.iv;
      AppCompatImageView iv = ViewBindings.findChildViewById(view, id);
      if (iv != null) {
        id = R$id.msg;
        TextView msg = ViewBindings.findChildViewById(view, id);
        if (msg != null) {
          id = R$id.tip;
          TextView tip = ViewBindings.findChildViewById(view, id);
          if (tip != null) {
            // The cast requires the passed view itself to be a LinearLayoutCompat. Another root
            // type fails here with ClassCastException, even after all four children were found.
            return new DialogScreenshotNoticeBinding((LinearLayoutCompat) view, close, iv, msg, tip);
          }
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @NonNull
  public static DialogScreenshotNoticeBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static DialogScreenshotNoticeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the parent only supplies layout
    // params, then attaches with addView afterwards. When attachToParent is true, viewGroup must
    // be non-null.
    View root = layoutInflater.inflate(R$layout.dialog_screenshot_notice, viewGroup, false);
    if (attachToParent) {
      viewGroup.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return this.rootView;
  }
}
