/*
 * Binds the modify-phone layout, whose root is a WaterMarkLinearLayout, to eight children found by
 * id plus the root. The inflate overloads produce the tree and call bind. bind checks each child
 * in field-name order and throws a NullPointerException naming the first absent id. Only when all
 * are found is the root cast and the binding built, so rootView and watermark end up as the same
 * object.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityModifyPhoneBinding implements ViewBinding {
  /**
   * Same instance as watermark; getRoot returns it typed as WaterMarkLinearLayout.
   */
  @NonNull
  private final WaterMarkLinearLayout rootView;

  @NonNull
  public final EditText codeEv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final EditText phoneTv;

  @NonNull
  public final LinearLayout pwdLl;

  /**
   * Declared as MaterialButton: bind casts the view found under submit_tv, so the layout must hold
   * a MaterialButton or subclass there or ClassCastException is thrown.
   */
  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final TextView title;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  private ActivityModifyPhoneBinding(@NonNull WaterMarkLinearLayout rootView,
      @NonNull EditText codeEv, @NonNull TextView codeTv, @NonNull CustomBar customBar,
      @NonNull TextView endTagTv, @NonNull EditText phoneTv, @NonNull LinearLayout pwdLl,
      @NonNull MaterialButton submitTv, @NonNull TextView title,
      @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.codeEv = codeEv;
    this.codeTv = codeTv;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.phoneTv = phoneTv;
    this.pwdLl = pwdLl;
    this.submitTv = submitTv;
    this.title = title;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public WaterMarkLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModifyPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated root rather than parent, which
    // bind needs; parent only shapes layout params. attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_modify_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModifyPhoneBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks here to the throw after the block; the return is the only normal
    // exit.
    missingId: {
      id = R.id.code_ev;
      EditText codeEv = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (codeEv == null) {
        break missingId;
      }

      id = R.id.code_tv;
      TextView codeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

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

      id = R.id.phone_tv;
      EditText phoneTv = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneTv == null) {
        break missingId;
      }

      id = R.id.pwd_ll;
      LinearLayout pwdLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pwdLl == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root view itself is the watermark layout.
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) rootView;

      // The root cast is reached only after all eight lookups succeed, so a root of another type
      // throws ClassCastException only when no child is missing.
      return new ActivityModifyPhoneBinding(watermark, codeEv, codeTv,
          customBar, endTagTv, phoneTv, pwdLl, submitTv, title, watermark);
    }
    // If title alone is absent, id still holds R.id.title and the message ends with :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
