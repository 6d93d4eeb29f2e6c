/*
 * Gives typed access to the eight views of the activity_profile_edit layout, with the root exposed
 * through getRoot. Both inflate overloads inflate that layout without attaching it through the
 * inflater, optionally add the root to a parent, and hand the root to bind. bind resolves seven
 * children by id in a fixed order, starting with btn_submit and ending with tv_status_tip. If one
 * is absent, it throws a NullPointerException naming the first missing id instead of returning a
 * partial binding. Every field is final and assigned once in the private constructor.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityProfileEditBinding implements ViewBinding {
  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final FrameLayout flSubmitContainer;

  /**
   * bind casts the looked-up view to FrameLayout, so the layout element with id ll_pending_tip
   * must be a FrameLayout or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout llPendingTip;

  @NonNull
  public final TextView tvCharCount;

  @NonNull
  public final TextView tvStatusTip;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private ActivityProfileEditBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull Button btnSubmit, @NonNull CustomBar customBar, @NonNull EditText etContent,
      @NonNull FrameLayout flSubmitContainer, @NonNull FrameLayout llPendingTip,
      @NonNull TextView tvCharCount, @NonNull TextView tvStatusTip) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.customBar = customBar;
    this.etContent = etContent;
    this.flSubmitContainer = flSubmitContainer;
    this.llPendingTip = llPendingTip;
    this.tvCharCount = tvCharCount;
    this.tvStatusTip = tvStatusTip;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still given to the inflater so the root's layout params are generated for that
    // parent. The addView below then attaches the root when asked, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_profile_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileEditBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out to the throw below, and only the path where
    // all seven lookups succeed reaches the return.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.fl_submit_container;
      FrameLayout flSubmitContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSubmitContainer == null) {
        break missingId;
      }

      id = R.id.ll_pending_tip;
      FrameLayout llPendingTip = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPendingTip == null) {
        break missingId;
      }

      id = R.id.tv_char_count;
      TextView tvCharCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = R.id.tv_status_tip;
      TextView tvStatusTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTip == null) {
        break missingId;
      }

      // The root cast succeeds only when the layout's top element is a WaterMarkLinearLayout; any
      // other root type fails here with ClassCastException.
      return new ActivityProfileEditBinding((WaterMarkLinearLayout) rootView, btnSubmit, customBar,
          etContent, flSubmitContainer, llPendingTip, tvCharCount, tvStatusTip);
    }
    // If et_content is absent, id still holds R.id.et_content after btn_submit and custom_bar were
    // found, so the message ends with a name such as package:id/et_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
