/*
 * Gives typed access to the views of the activity_login layout, so callers need no findViewById
 * calls of their own. Either inflate overload inflates the layout and passes the root to bind.
 * bind looks up every child the class exposes by id, casts each one to its declared type, and
 * passes them with the root to the private constructor. A missing child ends bind with a
 * NullPointerException that names the first absent id, so a binding that is returned has every
 * field set. Callers then use the views through the public final fields and reach the root through
 * getRoot.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

/**
 * One instance wraps one inflated view tree. Its fields are fixed at construction and point into
 * that tree, so a binding describes only the root it was built from and is not rebound to another
 * tree.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The top view of the tree, kept private and returned by getRoot. bind casts the view it is
   * given to ConstraintLayout, so the root element of the layout must be that class or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null because the constructor runs only after bind found
   * each view. Each field keeps pointing at the same view object for the lifetime of the binding.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView caLogin2Tv;

  @NonNull
  public final MaterialButton caSubmitTv;

  @NonNull
  public final CheckBox checkPwd;

  @NonNull
  public final TextView checkPwdTv;

  @NonNull
  public final LinearLayoutCompat cloudAuth;

  @NonNull
  public final CheckBox cloudCb;

  @NonNull
  public final TextView cloudCtv;

  @NonNull
  public final TextView codeLoginTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView endTagTv;

  @NonNull
  public final LinearLayout errorLl;

  @NonNull
  public final TextView fPwdTv;

  @NonNull
  public final AppCompatImageView guide;

  @NonNull
  public final AppCompatImageView guideBg;

  @NonNull
  public final MaterialButton guideBt;

  @NonNull
  public final LinearLayout guideContent;

  /**
   * A ConstraintLayout Group shows or hides the views it references in the layout as one unit, so
   * changing its visibility affects those views rather than children of its own.
   */
  @NonNull
  public final Group guideGroup;

  /**
   * A Space only reserves room in the layout and draws nothing; it is still looked up and must
   * exist under this id.
   */
  @NonNull
  public final Space guideLine;

  @NonNull
  public final AppCompatImageView hospitalItv;

  @NonNull
  public final AppCompatImageView hospitalIv;

  @NonNull
  public final LinearLayout hospitalLl;

  @NonNull
  public final TextView hospitalTv;

  @NonNull
  public final AppCompatImageView loginByDdTv;

  @NonNull
  public final AppCompatImageView loginByQywxTv;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final LinearLayout loginOther;

  @NonNull
  public final LinearLayout loginTypeRg;

  /**
   * An AppCompatEditText, so its contents are read with getText and can change while the user
   * types.
   */
  @NonNull
  public final AppCompatEditText phoneTv;

  @NonNull
  public final AppCompatImageView pwdHs;

  @NonNull
  public final LinearLayout pwdLl;

  @NonNull
  public final TextView pwdLoginTv;

  @NonNull
  public final AppCompatEditText pwdTv;

  @NonNull
  public final TextView registerTv;

  /**
   * The name ends in Iv, but the field holds a CardView, as the cast in bind requires.
   */
  @NonNull
  public final CardView scanIv;

  @NonNull
  public final LinearLayout submitLl;

  @NonNull
  public final MaterialButton submitOther;

  @NonNull
  public final AppCompatImageView submitOtherIv;

  @NonNull
  public final MaterialButton submitTv;

  @NonNull
  public final LinearLayout thirdDmcLoginContainer;

  /**
   * The name ends in Ll, but the view is a HorizontalScrollView, which accepts only one direct
   * child.
   */
  @NonNull
  public final HorizontalScrollView thirdDmcLoginLl;

  @NonNull
  public final LinearLayout thirdLoginLl;

  @NonNull
  public final TextView tip;

  /**
   * Another Space that reserves room only; it carries no text despite its name.
   */
  @NonNull
  public final Space tip3;

  @NonNull
  public final AppCompatImageView topBack;

  /**
   * Private, so instances come only from bind. It stores each argument as it is and does no checks
   * of its own, relying on bind to have resolved every view first.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull AppCompatImageView caLogin2Tv, @NonNull MaterialButton caSubmitTv,
      @NonNull CheckBox checkPwd, @NonNull TextView checkPwdTv,
      @NonNull LinearLayoutCompat cloudAuth, @NonNull CheckBox cloudCb, @NonNull TextView cloudCtv,
      @NonNull TextView codeLoginTv, @NonNull TextView codeTv, @NonNull TextView endTagTv,
      @NonNull LinearLayout errorLl, @NonNull TextView fPwdTv, @NonNull AppCompatImageView guide,
      @NonNull AppCompatImageView guideBg, @NonNull MaterialButton guideBt,
      @NonNull LinearLayout guideContent, @NonNull Group guideGroup, @NonNull Space guideLine,
      @NonNull AppCompatImageView hospitalItv, @NonNull AppCompatImageView hospitalIv,
      @NonNull LinearLayout hospitalLl, @NonNull TextView hospitalTv,
      @NonNull AppCompatImageView loginByDdTv, @NonNull AppCompatImageView loginByQywxTv,
      @NonNull TextView loginError, @NonNull LinearLayout loginOther,
      @NonNull LinearLayout loginTypeRg, @NonNull AppCompatEditText phoneTv,
      @NonNull AppCompatImageView pwdHs, @NonNull LinearLayout pwdLl, @NonNull TextView pwdLoginTv,
      @NonNull AppCompatEditText pwdTv, @NonNull TextView registerTv, @NonNull CardView scanIv,
      @NonNull LinearLayout submitLl, @NonNull MaterialButton submitOther,
      @NonNull AppCompatImageView submitOtherIv, @NonNull MaterialButton submitTv,
      @NonNull LinearLayout thirdDmcLoginContainer, @NonNull HorizontalScrollView thirdDmcLoginLl,
      @NonNull LinearLayout thirdLoginLl, @NonNull TextView tip, @NonNull Space tip3,
      @NonNull AppCompatImageView topBack) {
    // The assignments follow the parameter order, and bind's return statement passes arguments in
    // that same order. Many parameters share a type, so swapping two of them would still compile
    // and silently bind the wrong views.
    this.rootView = rootView;
    this.barrier = barrier;
    this.caLogin2Tv = caLogin2Tv;
    this.caSubmitTv = caSubmitTv;
    this.checkPwd = checkPwd;
    this.checkPwdTv = checkPwdTv;
    this.cloudAuth = cloudAuth;
    this.cloudCb = cloudCb;
    this.cloudCtv = cloudCtv;
    this.codeLoginTv = codeLoginTv;
    this.codeTv = codeTv;
    this.endTagTv = endTagTv;
    this.errorLl = errorLl;
    this.fPwdTv = fPwdTv;
    this.guide = guide;
    this.guideBg = guideBg;
    this.guideBt = guideBt;
    this.guideContent = guideContent;
    this.guideGroup = guideGroup;
    this.guideLine = guideLine;
    this.hospitalItv = hospitalItv;
    this.hospitalIv = hospitalIv;
    this.hospitalLl = hospitalLl;
    this.hospitalTv = hospitalTv;
    this.loginByDdTv = loginByDdTv;
    this.loginByQywxTv = loginByQywxTv;
    this.loginError = loginError;
    this.loginOther = loginOther;
    this.loginTypeRg = loginTypeRg;
    this.phoneTv = phoneTv;
    this.pwdHs = pwdHs;
    this.pwdLl = pwdLl;
    this.pwdLoginTv = pwdLoginTv;
    this.pwdTv = pwdTv;
    this.registerTv = registerTv;
    this.scanIv = scanIv;
    this.submitLl = submitLl;
    this.submitOther = submitOther;
    this.submitOtherIv = submitOtherIv;
    this.submitTv = submitTv;
    this.thirdDmcLoginContainer = thirdDmcLoginContainer;
    this.thirdDmcLoginLl = thirdDmcLoginLl;
    this.thirdLoginLl = thirdLoginLl;
    this.tip = tip;
    this.tip3 = tip3;
    this.topBack = topBack;
  }

  /**
   * Satisfies ViewBinding with the narrower ConstraintLayout return type. It returns the same
   * object that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes in the XML produce no LayoutParams
   * until the caller attaches the root somewhere.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes attachToRoot false, so a parent, when given, only supplies
   * LayoutParams for the root. LayoutInflater then returns the layout's own root rather than the
   * parent, and that root is what bind needs.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Attaching is done here through addView instead. Passing attachToParent true with a null
    // parent reaches addView on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a tree that was inflated elsewhere. rootView must contain a view for every id
   * below, each of the cast type or a subclass; otherwise a lookup line throws ClassCastException
   * or the method ends with NullPointerException.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, id holds its resource id.
    int id;
    // A break jumps past the return to the statements after the block. Leaving the block without
    // an exception therefore always means a fully built binding was returned.
    missingId: {
      // The lookup order decides which id is reported. If both guide_bg and top_back are absent,
      // the lookups stop at guide_bg and never reach top_back, so the message names guide_bg.
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.ca_login2_tv;
      AppCompatImageView caLogin2Tv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (caLogin2Tv == null) {
        break missingId;
      }

      id = R.id.ca_submit_tv;
      MaterialButton caSubmitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (caSubmitTv == null) {
        break missingId;
      }

      id = R.id.check_pwd;
      CheckBox checkPwd = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkPwd == null) {
        break missingId;
      }

      id = R.id.check_pwd_tv;
      TextView checkPwdTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (checkPwdTv == null) {
        break missingId;
      }

      id = R.id.cloud_auth;
      LinearLayoutCompat cloudAuth = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (cloudAuth == null) {
        break missingId;
      }

      id = R.id.cloud_cb;
      CheckBox cloudCb = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cloudCb == null) {
        break missingId;
      }

      id = R.id.cloud_ctv;
      TextView cloudCtv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cloudCtv == null) {
        break missingId;
      }

      id = R.id.code_login_tv;
      TextView codeLoginTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (codeLoginTv == null) {
        break missingId;
      }

      id = R.id.code_tv;
      TextView codeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.end_tag_tv;
      TextView endTagTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTagTv == null) {
        break missingId;
      }

      id = R.id.error_ll;
      LinearLayout errorLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (errorLl == null) {
        break missingId;
      }

      id = R.id.f_pwd_tv;
      TextView fPwdTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fPwdTv == null) {
        break missingId;
      }

      id = R.id.guide;
      AppCompatImageView guide = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.guide_bg;
      AppCompatImageView guideBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (guideBg == null) {
        break missingId;
      }

      id = R.id.guide_bt;
      MaterialButton guideBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (guideBt == null) {
        break missingId;
      }

      id = R.id.guide_content;
      LinearLayout guideContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (guideContent == null) {
        break missingId;
      }

      id = R.id.guide_group;
      // A Group is itself a View in the tree, so it is found and null-checked like the visible
      // children.
      Group guideGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (guideGroup == null) {
        break missingId;
      }

      id = R.id.guide_line;
      Space guideLine = (Space) ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.hospital_itv;
      AppCompatImageView hospitalItv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (hospitalItv == null) {
        break missingId;
      }

      id = R.id.hospital_iv;
      AppCompatImageView hospitalIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (hospitalIv == null) {
        break missingId;
      }

      id = R.id.hospital_ll;
      LinearLayout hospitalLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (hospitalLl == null) {
        break missingId;
      }

      id = R.id.hospital_tv;
      TextView hospitalTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hospitalTv == null) {
        break missingId;
      }

      id = R.id.login_by_dd_tv;
      AppCompatImageView loginByDdTv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (loginByDdTv == null) {
        break missingId;
      }

      id = R.id.login_by_qywx_tv;
      AppCompatImageView loginByQywxTv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (loginByQywxTv == null) {
        break missingId;
      }

      id = R.id.login_error;
      TextView loginError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.login_other;
      LinearLayout loginOther = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loginOther == null) {
        break missingId;
      }

      id = R.id.login_type_rg;
      LinearLayout loginTypeRg = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loginTypeRg == null) {
        break missingId;
      }

      // The cast requires an AppCompatEditText or a subclass under phone_tv; pwd_tv below has the
      // same requirement.
      id = R.id.phone_tv;
      AppCompatEditText phoneTv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneTv == null) {
        break missingId;
      }

      id = R.id.pwd_hs;
      AppCompatImageView pwdHs = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pwdHs == null) {
        break missingId;
      }

      id = R.id.pwd_ll;
      LinearLayout pwdLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pwdLl == null) {
        break missingId;
      }

      id = R.id.pwd_login_tv;
      TextView pwdLoginTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pwdLoginTv == null) {
        break missingId;
      }

      id = R.id.pwd_tv;
      AppCompatEditText pwdTv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (pwdTv == null) {
        break missingId;
      }

      id = R.id.register_tv;
      TextView registerTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (registerTv == null) {
        break missingId;
      }

      // Cast to CardView, so an image view placed under scan_iv would fail here with
      // ClassCastException rather than with the missing-view message.
      id = R.id.scan_iv;
      CardView scanIv = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (scanIv == null) {
        break missingId;
      }

      id = R.id.submit_ll;
      LinearLayout submitLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (submitLl == null) {
        break missingId;
      }

      id = R.id.submit_other;
      MaterialButton submitOther = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitOther == null) {
        break missingId;
      }

      id = R.id.submit_other_iv;
      AppCompatImageView submitOtherIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (submitOtherIv == null) {
        break missingId;
      }

      id = R.id.submit_tv;
      MaterialButton submitTv = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.third_dmc_login_container;
      LinearLayout thirdDmcLoginContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdDmcLoginContainer == null) {
        break missingId;
      }

      // Must be a HorizontalScrollView; a LinearLayout under this id would not pass the cast.
      id = R.id.third_dmc_login_ll;
      HorizontalScrollView thirdDmcLoginLl = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (thirdDmcLoginLl == null) {
        break missingId;
      }

      id = R.id.third_login_ll;
      LinearLayout thirdLoginLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdLoginLl == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip3;
      Space tip3 = (Space) ViewBindings.findChildViewById(rootView, id);
      if (tip3 == null) {
        break missingId;
      }

      id = R.id.top_back;
      AppCompatImageView topBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (topBack == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null. The cast of the root runs here, last,
      // so a root that is not a ConstraintLayout fails only after every child was found.
      return new ActivityLoginBinding((ConstraintLayout) rootView, barrier, caLogin2Tv, caSubmitTv,
          checkPwd, checkPwdTv, cloudAuth, cloudCb, cloudCtv, codeLoginTv, codeTv, endTagTv,
          errorLl, fPwdTv, guide, guideBg, guideBt, guideContent, guideGroup, guideLine,
          hospitalItv, hospitalIv, hospitalLl, hospitalTv, loginByDdTv, loginByQywxTv, loginError,
          loginOther, loginTypeRg, phoneTv, pwdHs, pwdLl, pwdLoginTv, pwdTv, registerTv, scanIv,
          submitLl, submitOther, submitOtherIv, submitTv, thirdDmcLoginContainer, thirdDmcLoginLl,
          thirdLoginLl, tip, tip3, topBack);
    }
    // Turns the numeric id into its full resource name, in Android's package:type/entry form
    // ending in, for example, id/guide_bg. The message then names the layout id rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // This unchecked exception propagates to whoever called bind or inflate; nothing in this class
    // catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
