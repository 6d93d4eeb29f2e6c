/*
 * Binds the layout_speech_new view tree to sixteen required children held in public final fields:
 * button rows, an edit field, images, a grid, a Space and several text labels. inflate builds the
 * tree from R$layout.layout_speech_new and hands its root to bind. bind looks up each ID in a
 * fixed order and stops at the first one that is missing, throwing a NullPointerException that
 * carries that ID's resource name. The binding keeps no state beyond these references, and getRoot
 * returns the top view as a LinearLayoutCompat.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R$id;
import com.tortalix.libjsbridge.R$layout;

import androidx.viewbinding.ViewBinding;

public final class LayoutSpeechNewBinding implements ViewBinding {
  /**
   * Top of the inflated tree, reached only through getRoot; bind requires it to be a
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayout buttonLl;

  @NonNull
  public final AppCompatEditText content;

  /**
   * Typed as a plain View, so bind accepts any view class under this ID and casts nothing.
   */
  @NonNull
  public final View dash;

  @NonNull
  public final GridView girdLl;

  @NonNull
  public final AppCompatImageView ivCancel;

  @NonNull
  public final AppCompatImageView ivLock;

  @NonNull
  public final AppCompatImageView ivSpeech;

  @NonNull
  public final Space manufacturers;

  @NonNull
  public final TextView speechNo;

  @NonNull
  public final LinearLayoutCompat speechPanel;

  @NonNull
  public final LinearLayout speechResult;

  @NonNull
  public final TextView speechResultTip;

  @NonNull
  public final TextView speechTip;

  @NonNull
  public final TextView speechTitle;

  @NonNull
  public final AppCompatImageView speechWave;

  @NonNull
  public final TextView speechYes;

  /**
   * Private, so instances come only from bind, after all sixteen lookups have succeeded.
   */
  private LayoutSpeechNewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayout buttonLl, @NonNull AppCompatEditText content, @NonNull View dash,
      @NonNull GridView girdLl, @NonNull AppCompatImageView ivCancel,
      @NonNull AppCompatImageView ivLock, @NonNull AppCompatImageView ivSpeech,
      @NonNull Space manufacturers, @NonNull TextView speechNo,
      @NonNull LinearLayoutCompat speechPanel, @NonNull LinearLayout speechResult,
      @NonNull TextView speechResultTip, @NonNull TextView speechTip, @NonNull TextView speechTitle,
      @NonNull AppCompatImageView speechWave, @NonNull TextView speechYes) {
    this.rootView = rootView;
    this.buttonLl = buttonLl;
    this.content = content;
    this.dash = dash;
    this.girdLl = girdLl;
    this.ivCancel = ivCancel;
    this.ivLock = ivLock;
    this.ivSpeech = ivSpeech;
    this.manufacturers = manufacturers;
    this.speechNo = speechNo;
    this.speechPanel = speechPanel;
    this.speechResult = speechResult;
    this.speechResultTip = speechResultTip;
    this.speechTip = speechTip;
    this.speechTitle = speechTitle;
    this.speechWave = speechWave;
    this.speechYes = speechYes;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeechNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeechNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view; when attachToParent is true, addView is
    // called on parent directly, so parent must then be non-null.
    View root = inflater.inflate(R$layout.layout_speech_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeechNewBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup; when a lookup returns null, the break leaves id
    // holding that lookup's ID, and the code after the block resolves it for the message.
    int id;
    missingId: {
      id = R$id.button_ll;
      // Each lookup is cast to its field's type, so a view of the wrong class under an ID throws
      // ClassCastException before the null check runs.
      LinearLayout buttonLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLl == null) {
        break missingId;
      }

      id = R$id.content;
      AppCompatEditText content = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R$id.dash;
      // No cast here, to match the View-typed dash field.
      View dash = ViewBindings.findChildViewById(rootView, id);
      if (dash == null) {
        break missingId;
      }

      id = R$id.gird_ll;
      GridView girdLl = (GridView) ViewBindings.findChildViewById(rootView, id);
      if (girdLl == null) {
        break missingId;
      }

      id = R$id.iv_cancel;
      AppCompatImageView ivCancel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R$id.iv_lock;
      AppCompatImageView ivLock = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R$id.iv_speech;
      AppCompatImageView ivSpeech = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSpeech == null) {
        break missingId;
      }

      id = R$id.manufacturers;
      // The Space is required like every other child; if it is absent, binding stops here.
      Space manufacturers = (Space) ViewBindings.findChildViewById(rootView, id);
      if (manufacturers == null) {
        break missingId;
      }

      id = R$id.speech_no;
      TextView speechNo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speechNo == null) {
        break missingId;
      }

      id = R$id.speech_panel;
      LinearLayoutCompat speechPanel = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (speechPanel == null) {
        break missingId;
      }

      id = R$id.speech_result;
      LinearLayout speechResult = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (speechResult == null) {
        break missingId;
      }

      id = R$id.speech_result_tip;
      TextView speechResultTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speechResultTip == null) {
        break missingId;
      }

      id = R$id.speech_tip;
      TextView speechTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speechTip == null) {
        break missingId;
      }

      id = R$id.speech_title;
      TextView speechTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speechTitle == null) {
        break missingId;
      }

      id = R$id.speech_wave;
      AppCompatImageView speechWave = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (speechWave == null) {
        break missingId;
      }

      id = R$id.speech_yes;
      TextView speechYes = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speechYes == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the root cast fails if the top element is not
      // a LinearLayoutCompat.
      return new LayoutSpeechNewBinding((LinearLayoutCompat) rootView, buttonLl, content, dash,
          girdLl, ivCancel, ivLock, ivSpeech, manufacturers, speechNo, speechPanel, speechResult,
          speechResultTip, speechTip, speechTitle, speechWave, speechYes);
    }
    // Example: if speech_tip is absent, the earlier lookups succeed and id equals R$id.speech_tip.
    // The message then ends with its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
