/*
 * Binds the radio_item layout, a ConstraintLayout root holding five image views and one text view,
 * and exposes each one as a final field. Both inflate overloads hand the inflated root to bind,
 * which resolves the six ids in a fixed order. bind returns a holder only when all six children
 * exist and throws naming the first missing one otherwise.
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

import androidx.viewbinding.ViewBindings;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class RadioItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final AppCompatImageView ok;

  @NonNull
  public final AppCompatImageView pause;

  @NonNull
  public final AppCompatImageView reset;

  @NonNull
  public final TextView time;

  @NonNull
  public final AppCompatImageView voiceBg;

  private RadioItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView close,
      @NonNull AppCompatImageView ok, @NonNull AppCompatImageView pause,
      @NonNull AppCompatImageView reset, @NonNull TextView time,
      @NonNull AppCompatImageView voiceBg) {
    this.rootView = rootView;
    this.close = close;
    this.ok = ok;
    this.pause = pause;
    this.reset = reset;
    this.time = time;
    this.voiceBg = voiceBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done below, so the returned view
    // remains the item root.
    View root = inflater.inflate(R.layout.radio_item, parent, false);
    // When attachToParent is true, parent has to be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go close, ok, pause, reset, time, voice_bg, and id always holds the one being tried.
    // If reset is missing, the first three resolve, the message names reset, and time and voice_bg
    // are not looked up.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.ok;
      AppCompatImageView ok = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.pause;
      AppCompatImageView pause = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.reset;
      AppCompatImageView reset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.voice_bg;
      AppCompatImageView voiceBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (voiceBg == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // children were found.
      return new RadioItemBinding((ConstraintLayout) rootView, close, ok, pause, reset, time,
          voiceBg);
    }
    // getResourceName gives the failed id's full name for the exception. For an id unknown to
    // these resources it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
