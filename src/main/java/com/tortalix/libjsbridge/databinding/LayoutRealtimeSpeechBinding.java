/*
 * Binds the layout_realtime_speech layout: a LinearLayoutCompat root containing an image view, a
 * text view, two plain Views, a WaveView and a WebView. inflate builds the tree and calls bind,
 * which fetches the six children by id one after another and creates the binding only if all are
 * present, throwing with the missing id's name otherwise.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;
import com.tortalix.libjsbridge.view.WaveView;

public final class LayoutRealtimeSpeechBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView ivSpeech;

  @NonNull
  public final AppCompatTextView tvMemo;

  @NonNull
  public final View vBottomBg;

  @NonNull
  public final View vDark;

  @NonNull
  public final WaveView viewRSS;

  @NonNull
  public final WebView viewTips;

  /**
   * Private: instances come only from bind, which supplies non-null views.
   */
  private LayoutRealtimeSpeechBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView ivSpeech, @NonNull AppCompatTextView tvMemo,
      @NonNull View vBottomBg, @NonNull View vDark, @NonNull WaveView viewRSS,
      @NonNull WebView viewTips) {
    this.rootView = rootView;
    this.ivSpeech = ivSpeech;
    this.tvMemo = tvMemo;
    this.vBottomBg = vBottomBg;
    this.vDark = vDark;
    this.viewRSS = viewRSS;
    this.viewTips = viewTips;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRealtimeSpeechBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRealtimeSpeechBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the layout's root, which bind casts to
    // LinearLayoutCompat; attaching is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_realtime_speech, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRealtimeSpeechBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.ivSpeech;
      AppCompatImageView ivSpeech = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSpeech == null) {
        break missingId;
      }

      id = R.id.tvMemo;
      AppCompatTextView tvMemo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMemo == null) {
        break missingId;
      }

      id = R.id.vBottomBg;
      // vBottomBg and vDark are bound as plain Views, so no cast is applied and any view type with
      // these ids is accepted.
      View vBottomBg = ViewBindings.findChildViewById(rootView, id);
      if (vBottomBg == null) {
        break missingId;
      }

      id = R.id.vDark;
      View vDark = ViewBindings.findChildViewById(rootView, id);
      if (vDark == null) {
        break missingId;
      }

      id = R.id.viewRSS;
      WaveView viewRSS = (WaveView) ViewBindings.findChildViewById(rootView, id);
      if (viewRSS == null) {
        break missingId;
      }

      id = R.id.viewTips;
      // A plain WebView is expected here; the cast fails with ClassCastException if the view with
      // this id is of another type.
      WebView viewTips = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (viewTips == null) {
        break missingId;
      }

      // The root is cast last, so any missing child is reported even when the root is not a
      // LinearLayoutCompat.
      return new LayoutRealtimeSpeechBinding((LinearLayoutCompat) rootView, ivSpeech, tvMemo,
          vBottomBg, vDark, viewRSS, viewTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
