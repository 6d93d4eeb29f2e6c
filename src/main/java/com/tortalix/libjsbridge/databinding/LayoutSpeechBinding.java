/*
 * Binds the layout_speech view tree to typed fields. inflate builds the tree from
 * R$layout.layout_speech and hands its root to bind. bind looks up the result, speech and volume
 * children in that order and throws a NullPointerException naming the first one it cannot find.
 * The root must be a LinearLayoutCompat, and callers reach the views only through the instance
 * that bind returns.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R$id;
import com.tortalix.libjsbridge.R$layout;

import androidx.viewbinding.ViewBinding;

public final class LayoutSpeechBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final View result;

  @NonNull
  public final AppCompatImageView speech;

  @NonNull
  public final AppCompatImageView volume;

  private LayoutSpeechBinding(@NonNull LinearLayoutCompat rootView, @NonNull View result,
      @NonNull AppCompatImageView speech, @NonNull AppCompatImageView volume) {
    this.rootView = rootView;
    this.result = result;
    this.speech = speech;
    this.volume = volume;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeechBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeechBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; attaching happens below only on
    // request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R$layout.layout_speech, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeechBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break the error names the view that was
    // missing.
    int id;
    missingId: {
      id = R$id.result;
      View result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R$id.speech;
      AppCompatImageView speech = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (speech == null) {
        break missingId;
      }

      id = R$id.volume;
      AppCompatImageView volume = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (volume == null) {
        break missingId;
      }

      // Casts the root, so a root that is not a LinearLayoutCompat throws ClassCastException
      // instead of binding.
      return new LayoutSpeechBinding((LinearLayoutCompat) rootView, result, speech, volume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
