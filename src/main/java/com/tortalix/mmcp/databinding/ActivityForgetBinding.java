/*
 * Binds the activity_forget layout, which has phone and password input fields, a password row, a
 * code text, an end tag text, a submit button and a title bar, to typed fields. The inflate
 * overloads inflate the layout and pass its root to bind. bind checks seven required ids one after
 * another, and the first one that is absent ends the search and raises an error naming it. The
 * constructor runs only when all seven were found.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.libbase.base.view.CustomBar;
import com.tortalix.mmcp.R;

public final class ActivityForgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final CustomBar customBar;

  @NonNull
  public final TextView endTagTv;

  /**
   * This is an EditText, so callers read typed input from it, and a plain TextView with this id
   * would fail the cast in bind.
   */
  @NonNull
  public final EditText phoneTv;

  /**
   * This row is a plain LinearLayout, unlike the root, which is a ConstraintLayout.
   */
  @NonNull
  public final LinearLayout pwdLl;

  @NonNull
  public final EditText pwdTv;

  @NonNull
  public final MaterialButton submitTv;

  private ActivityForgetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView codeTv,
      @NonNull CustomBar customBar, @NonNull TextView endTagTv, @NonNull EditText phoneTv,
      @NonNull LinearLayout pwdLl, @NonNull EditText pwdTv, @NonNull MaterialButton submitTv) {
    this.rootView = rootView;
    this.codeTv = codeTv;
    this.customBar = customBar;
    this.endTagTv = endTagTv;
    this.phoneTv = phoneTv;
    this.pwdLl = pwdLl;
    this.pwdTv = pwdTv;
    this.submitTv = submitTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgetBinding inflate(@NonNull LayoutInflater inflater) {
    // This forwards with no parent and attach false, so the root is returned detached and without
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached so that the returned view is the layout root; when
    // attaching, addView is then called on the parent, so that parent must be non-null.
    View root = inflater.inflate(R.layout.activity_forget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgetBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // Every lookup either assigns a non-null local or breaks out, so the locals reaching the
    // constructor are never null.
    missingId: {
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

      id = R.id.pwd_tv;
      // This is the second EditText lookup; its check runs after pwd_ll, so a missing pwd_ll is
      // reported first.
      EditText pwdTv = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (pwdTv == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityForgetBinding((ConstraintLayout) rootView, codeTv, customBar, endTagTv,
          phoneTv, pwdLl, pwdTv, submitTv);
    }
    // getResourceName gives the package:type/entry name of the id where the lookup stopped, and
    // only that one id appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
