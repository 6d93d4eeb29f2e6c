/*
 * Binds the password-change layout, rooted in a WaterMarkLinearLayout, to twelve children found by
 * id plus the root, which also fills the watermark field. Each inflate overload builds the tree
 * and passes it to bind. bind checks the children in field-name order from custom_bar to tip2 and
 * throws a NullPointerException naming the first absent id. Otherwise it casts the root and
 * returns one binding with final fields.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityModifyPwdBinding implements ViewBinding {
  /**
   * Shared with watermark: bind passes the same cast root for both.
   */
  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  /**
   * originPwd, pwd and rPwd each pair an AppCompatEditText (Ev) with an AppCompatImageView (Hs).
   * bind resolves all six by separate ids, so any one absent view fails the whole binding.
   */
  @NonNull
  public final AppCompatEditText originPwdEv;

  @NonNull
  public final AppCompatImageView originPwdHs;

  @NonNull
  public final LinearLayout originPwdLl;

  @NonNull
  public final AppCompatEditText pwdEv;

  @NonNull
  public final AppCompatImageView pwdHs;

  @NonNull
  public final AppCompatEditText rPwdEv;

  @NonNull
  public final AppCompatImageView rPwdHs;

  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final TextView tip1;

  @NonNull
  public final TextView tip2;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  /**
   * Private; bind is the only caller, and the same root object arrives as both the first and the
   * last argument.
   */
  private ActivityModifyPwdBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull CustomBar customBar, @NonNull TextView endTagTv,
      @NonNull AppCompatEditText originPwdEv, @NonNull AppCompatImageView originPwdHs,
      @NonNull LinearLayout originPwdLl, @NonNull AppCompatEditText pwdEv,
      @NonNull AppCompatImageView pwdHs, @NonNull AppCompatEditText rPwdEv,
      @NonNull AppCompatImageView rPwdHs, @NonNull MaterialButton submitTv, @NonNull TextView tip1,
      @NonNull TextView tip2, @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.originPwdEv = originPwdEv;
    this.originPwdHs = originPwdHs;
    this.originPwdLl = originPwdLl;
    this.pwdEv = pwdEv;
    this.pwdHs = pwdHs;
    this.rPwdEv = rPwdEv;
    this.rPwdHs = rPwdHs;
    this.submitTv = submitTv;
    this.tip1 = tip1;
    this.tip2 = tip2;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, giving a detached root with no container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not parent. attachToParent
    // true then adds it by hand and needs a non-null parent, else addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_modify_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModifyPwdBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Lookup order decides which id is reported: if both pwd_ev and tip2 are missing, the search
    // halts at pwd_ev, leaving id equal to R.id.pwd_ev.
    missingId: {
      id = R.id.custom_bar;
      CustomBar customBar = (CustomBar) ViewBindings.findChildViewById(rootView, id);
      if (customBar == null) {
        break missingId;
      }

      id = R.id.end_tag_tv;
      TextView endTagTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTagTv == null) {
        break missingId;
      }

      id = R.id.origin_pwd_ev;
      // Each cast expects the declared type or a subclass; a view of another class under this id
      // throws ClassCastException rather than the missing-view exception.
      AppCompatEditText originPwdEv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (originPwdEv == null) {
        break missingId;
      }

      id = R.id.origin_pwd_hs;
      AppCompatImageView originPwdHs = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (originPwdHs == null) {
        break missingId;
      }

      id = R.id.origin_pwd_ll;
      LinearLayout originPwdLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (originPwdLl == null) {
        break missingId;
      }

      id = R.id.pwd_ev;
      AppCompatEditText pwdEv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (pwdEv == null) {
        break missingId;
      }

      id = R.id.pwd_hs;
      AppCompatImageView pwdHs = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pwdHs == null) {
        break missingId;
      }

      id = R.id.r_pwd_ev;
      AppCompatEditText rPwdEv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (rPwdEv == null) {
        break missingId;
      }

      id = R.id.r_pwd_hs;
      AppCompatImageView rPwdHs = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (rPwdHs == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.tip1;
      TextView tip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip1 == null) {
        break missingId;
      }

      id = R.id.tip2;
      TextView tip2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      // The root view itself is the watermark layout.
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) rootView;

      // The root cast runs only after all twelve lookups succeed, so a root of another type
      // surfaces as ClassCastException only when no child is missing.
      return new ActivityModifyPwdBinding(watermark, customBar, endTagTv,
          originPwdEv, originPwdHs, originPwdLl, pwdEv, pwdHs, rPwdEv, rPwdHs, submitTv, tip1, tip2,
          watermark);
    }
    // Resolves the stored id to its package:type/entry name, which ends in :id/pwd_ev for the case
    // above, and appends it to the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
