/*
 * Wraps layout_speech_result, whose root is itself the speechResult LinearLayout, so bind does no
 * child lookups and only checks and casts the root.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortalix.libjsbridge.R$layout;

import androidx.viewbinding.ViewBinding;

public final class LayoutSpeechResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout speechResult;

  private LayoutSpeechResultBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout speechResult) {
    this.rootView = rootView;
    // Same object as rootView, so both fields point at one LinearLayout.
    this.speechResult = speechResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeechResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeechResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R$layout.layout_speech_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeechResultBinding bind(@NonNull View rootView) {
    // The only check. A null root throws a NullPointerException with the message "rootView",
    // because there is no child ID to report.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    LinearLayout speechResult = (LinearLayout) rootView;

    return new LayoutSpeechResultBinding((LinearLayout) rootView, speechResult);
  }
}
