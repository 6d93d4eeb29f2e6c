/*
 * Binds the memorandum layout, rooted in a ConstraintLayout, to fifteen typed child views. The
 * inflate overloads create the tree and hand its root to bind. bind finds each child by id in
 * field-name order, from clear to watermark, and builds the binding only when all are present; the
 * first absent one ends the search with a NullPointerException naming its id. Here the watermark
 * is a child found by id, not the root.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.LineEditText;
import com.tortalix.libbase.base.view.SwitchView;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityMemorandumBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose return type is narrowed to ConstraintLayout so callers
   * need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView clear;

  @NonNull
  public final LineEditText content;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final LinearLayout dater;

  @NonNull
  public final RadioGroup optioner;

  /**
   * photoRl and recordRl share the RecyclerView type, so only their ids, photo_rl and record_rl,
   * tell them apart in bind; no type check would catch the two being exchanged in the layout.
   */
  @NonNull
  public final RecyclerView photoRl;

  @NonNull
  public final RecyclerView recordRl;

  @NonNull
  public final LinearLayout remind;

  @NonNull
  public final TextView remindTitle;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final AppCompatImageView speech;

  @NonNull
  public final SwitchView switchBt;

  @NonNull
  public final AppCompatEditText title;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  /**
   * Private; bind is the only caller and passes every argument only after it is found non-null.
   */
  private ActivityMemorandumBinding(@NonNull ConstraintLayout rootView, @NonNull TextView clear,
      @NonNull LineEditText content, @NonNull CustomBar customBar, @NonNull TextView dateTitle,
      @NonNull LinearLayout dater, @NonNull RadioGroup optioner, @NonNull RecyclerView photoRl,
      @NonNull RecyclerView recordRl, @NonNull LinearLayout remind, @NonNull TextView remindTitle,
      @NonNull NestedScrollView scroll, @NonNull AppCompatImageView speech,
      @NonNull SwitchView switchBt, @NonNull AppCompatEditText title,
      @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.clear = clear;
    this.content = content;
    this.customBar = customBar;
    this.dateTitle = dateTitle;
    this.dater = dater;
    this.optioner = optioner;
    this.photoRl = photoRl;
    this.recordRl = recordRl;
    this.remind = remind;
    this.remindTitle = remindTitle;
    this.scroll = scroll;
    this.speech = speech;
    this.switchBt = switchBt;
    this.title = title;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemorandumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and its layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemorandumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root for bind. With
    // attachToParent true the root is added by hand, which needs a non-null parent or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_memorandum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each found view is cast to its declared type, so a view under the right id but of another
   * class gives ClassCastException, not the missing-view error. The root cast to ConstraintLayout
   * comes last, after all fifteen lookups succeed.
   */
  @NonNull
  public static ActivityMemorandumBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Any break jumps past the return straight to the throw, so the statements after the block run
    // only on failure.
    missingId: {
      id = R.id.clear;
      TextView clear = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.content;
      LineEditText content = (LineEditText) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.date_title;
      TextView dateTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.dater;
      LinearLayout dater = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dater == null) {
        break missingId;
      }

      id = R.id.optioner;
      RadioGroup optioner = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (optioner == null) {
        break missingId;
      }

      id = R.id.photo_rl;
      RecyclerView photoRl = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (photoRl == null) {
        break missingId;
      }

      id = R.id.record_rl;
      RecyclerView recordRl = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recordRl == null) {
        break missingId;
      }

      id = R.id.remind;
      LinearLayout remind = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (remind == null) {
        break missingId;
      }

      id = R.id.remind_title;
      TextView remindTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remindTitle == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.speech;
      AppCompatImageView speech = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (speech == null) {
        break missingId;
      }

      id = R.id.switch_bt;
      SwitchView switchBt = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (switchBt == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatEditText title = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.watermark;
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // If remind is present but remind_title is absent, the search stops at remind_title. scroll,
      // speech, switch_bt, title and watermark are never checked, and no binding is created.
      return new ActivityMemorandumBinding((ConstraintLayout) rootView, clear, content, customBar,
          dateTitle, dater, optioner, photoRl, recordRl, remind, remindTitle, scroll, speech,
          switchBt, title, watermark);
    }
    // The message carries the full resource name in package:type/entry form, ending in
    // :id/remind_title for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
