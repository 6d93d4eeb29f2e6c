/*
 * Binds the layout_simple_speech layout: a LinearLayoutCompat root holding fourteen required
 * views, among them cancel and confirm image buttons, yes and no text buttons, a patient GridView,
 * record and result panels and several status texts. inflate produces the tree and hands it to
 * bind, which looks up each child by id in a fixed order and constructs the binding only once all
 * fourteen are found. The fields are public and final, so callers reach the views directly without
 * further findViewById calls.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libjsbridge.R;

public final class LayoutSimpleSpeechBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView btnCancel;

  @NonNull
  public final AppCompatImageView btnConfirm;

  @NonNull
  public final TextView btnNo;

  @NonNull
  public final TextView btnYes;

  @NonNull
  public final LinearLayout confirmButtons;

  @NonNull
  public final View dash;

  @NonNull
  public final GridView patientGrid;

  /**
   * recordPanel has the same LinearLayoutCompat type as the root but is a separate child found by
   * its own id.
   */
  @NonNull
  public final LinearLayoutCompat recordPanel;

  @NonNull
  public final LinearLayout resultPanel;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView resultTip;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  /**
   * waveView is typed as an AppCompatImageView, so code using it sees only image view methods.
   */
  @NonNull
  public final AppCompatImageView waveView;

  /**
   * Private so instances exist only through bind, with each of the fourteen views already checked
   * as non-null.
   */
  private LayoutSimpleSpeechBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView btnCancel, @NonNull AppCompatImageView btnConfirm,
      @NonNull TextView btnNo, @NonNull TextView btnYes, @NonNull LinearLayout confirmButtons,
      @NonNull View dash, @NonNull GridView patientGrid, @NonNull LinearLayoutCompat recordPanel,
      @NonNull LinearLayout resultPanel, @NonNull TextView resultText, @NonNull TextView resultTip,
      @NonNull TextView statusText, @NonNull TextView timeText,
      @NonNull AppCompatImageView waveView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.confirmButtons = confirmButtons;
    this.dash = dash;
    this.patientGrid = patientGrid;
    this.recordPanel = recordPanel;
    this.resultPanel = resultPanel;
    this.resultText = resultText;
    this.resultTip = resultTip;
    this.statusText = statusText;
    this.timeText = timeText;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSimpleSpeechBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSimpleSpeechBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the root LinearLayoutCompat; when
    // attachToParent is true the parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_simple_speech, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSimpleSpeechBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    // Fourteen checks run in field order, from btn_cancel to wave_view; if dash and wave_view are
    // both missing, dash is reported, being the earlier of the two.
    missingId: {
      id = R.id.btn_cancel;
      AppCompatImageView btnCancel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatImageView btnConfirm = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_no;
      TextView btnNo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      TextView btnYes = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.confirm_buttons;
      LinearLayout confirmButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (confirmButtons == null) {
        break missingId;
      }

      id = R.id.dash;
      // dash is kept as a plain View, so this lookup has no cast and accepts any view type.
      View dash = ViewBindings.findChildViewById(rootView, id);
      if (dash == null) {
        break missingId;
      }

      id = R.id.patient_grid;
      // A view with id patient_grid that is not a GridView throws ClassCastException here instead
      // of being reported as missing.
      GridView patientGrid = (GridView) ViewBindings.findChildViewById(rootView, id);
      if (patientGrid == null) {
        break missingId;
      }

      id = R.id.record_panel;
      LinearLayoutCompat recordPanel = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (recordPanel == null) {
        break missingId;
      }

      id = R.id.result_panel;
      LinearLayout resultPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (resultPanel == null) {
        break missingId;
      }

      id = R.id.result_text;
      TextView resultText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.result_tip;
      TextView resultTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultTip == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.wave_view;
      AppCompatImageView waveView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // All children are found before the root is cast, so a root of the wrong type only fails
      // after the lookups succeed.
      return new LayoutSimpleSpeechBinding((LinearLayoutCompat) rootView, btnCancel, btnConfirm,
          btnNo, btnYes, confirmButtons, dash, patientGrid, recordPanel, resultPanel, resultText,
          resultTip, statusText, timeText, waveView);
    }
    // getResourceName returns a package:type/entry string, so a missing status_text gives a
    // message ending in id/status_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
