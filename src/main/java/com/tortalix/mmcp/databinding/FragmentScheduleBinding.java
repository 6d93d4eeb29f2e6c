/*
 * Binds the fragment_schedule layout to twenty-two typed final fields so callers reach each view
 * directly. The inflate methods create the view tree and pass its root to bind, which checks every
 * required view in a fixed order, casts the root to ConstraintLayout and only then builds the
 * binding. The root appears only as rootView here, with no second field pointing at it. A missing
 * view stops bind at the first gap with a NullPointerException naming that view.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortalix.libbase.base.view.ControlNestScrollView;
import com.tortalix.libbase.base.view.XRadioGroup;
import com.tortalix.mmcp.R;

public final class FragmentScheduleBinding implements ViewBinding {
  /**
   * Returned by getRoot as ConstraintLayout, so callers can use it without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalendarLayout calendarLayout;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final LinearLayout calenderLl;

  @NonNull
  public final TextView calenderTitle;

  @NonNull
  public final LinearLayout changeLl;

  @NonNull
  public final TextView channelTv;

  @NonNull
  public final FrameLayout dragFr;

  @NonNull
  public final AppCompatImageView errorIv;

  @NonNull
  public final LinearLayoutCompat errorLl;

  @NonNull
  public final TextView errorTv;

  @NonNull
  public final FloatingActionButton monthAdd;

  @NonNull
  public final FloatingActionButton monthMinus;

  @NonNull
  public final AppCompatImageView newMemorandum;

  @NonNull
  public final ControlNestScrollView scroll;

  @NonNull
  public final LinearLayout scrollLl;

  @NonNull
  public final AppCompatImageView settings;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  @NonNull
  public final XRadioGroup tabGroup;

  @NonNull
  public final LinearLayout tabLine;

  @NonNull
  public final FragmentContainerView webSchedule;

  @NonNull
  public final FloatingActionButton weekAdd;

  @NonNull
  public final FloatingActionButton weekMinus;

  /**
   * Private so that instances come only from bind, which guarantees every argument was found; the
   * constructor itself does no checking.
   */
  private FragmentScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalendarLayout calendarLayout, @NonNull CalendarView calendarView,
      @NonNull LinearLayout calenderLl, @NonNull TextView calenderTitle,
      @NonNull LinearLayout changeLl, @NonNull TextView channelTv, @NonNull FrameLayout dragFr,
      @NonNull AppCompatImageView errorIv, @NonNull LinearLayoutCompat errorLl,
      @NonNull TextView errorTv, @NonNull FloatingActionButton monthAdd,
      @NonNull FloatingActionButton monthMinus, @NonNull AppCompatImageView newMemorandum,
      @NonNull ControlNestScrollView scroll, @NonNull LinearLayout scrollLl,
      @NonNull AppCompatImageView settings, @NonNull SmartRefreshLayout smartRefresh,
      @NonNull XRadioGroup tabGroup, @NonNull LinearLayout tabLine,
      @NonNull FragmentContainerView webSchedule, @NonNull FloatingActionButton weekAdd,
      @NonNull FloatingActionButton weekMinus) {
    this.rootView = rootView;
    this.calendarLayout = calendarLayout;
    this.calendarView = calendarView;
    this.calenderLl = calenderLl;
    this.calenderTitle = calenderTitle;
    this.changeLl = changeLl;
    this.channelTv = channelTv;
    this.dragFr = dragFr;
    this.errorIv = errorIv;
    this.errorLl = errorLl;
    this.errorTv = errorTv;
    this.monthAdd = monthAdd;
    this.monthMinus = monthMinus;
    this.newMemorandum = newMemorandum;
    this.scroll = scroll;
    this.scrollLl = scrollLl;
    this.settings = settings;
    this.smartRefresh = smartRefresh;
    this.tabGroup = tabGroup;
    this.tabLine = tabLine;
    this.webSchedule = webSchedule;
    this.weekAdd = weekAdd;
    this.weekMinus = weekMinus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the same instance that was passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, leaving the root without
    // parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams for the root while attach stays false, so the inflater
    // returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    if (attachToParent) {
      // Precondition: a true attachToParent needs a non-null parent or this throws
      // NullPointerException; the view is added before bind, so a later bind failure leaves it
      // attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break id holds exactly the view that was missing. For
    // example, if drag_fr and error_iv were both absent, the six earlier lookups succeed, the
    // seventh breaks, and only drag_fr is reported.
    missingId: {
      id = R.id.calendarLayout;
      // The typed local casts whatever findChildViewById returns, so a view of another class under
      // this id throws ClassCastException rather than breaking out.
      CalendarLayout calendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.calendarView;
      // calendarView and calendarLayout are looked up independently; nothing here checks that one
      // sits inside the other.
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.calender_ll;
      LinearLayout calenderLl = ViewBindings.findChildViewById(rootView, id);
      if (calenderLl == null) {
        break missingId;
      }

      id = R.id.calender_title;
      TextView calenderTitle = ViewBindings.findChildViewById(rootView, id);
      if (calenderTitle == null) {
        break missingId;
      }

      id = R.id.change_ll;
      LinearLayout changeLl = ViewBindings.findChildViewById(rootView, id);
      if (changeLl == null) {
        break missingId;
      }

      id = R.id.channel_tv;
      TextView channelTv = ViewBindings.findChildViewById(rootView, id);
      if (channelTv == null) {
        break missingId;
      }

      id = R.id.drag_fr;
      FrameLayout dragFr = ViewBindings.findChildViewById(rootView, id);
      if (dragFr == null) {
        break missingId;
      }

      id = R.id.error_iv;
      AppCompatImageView errorIv = ViewBindings.findChildViewById(rootView, id);
      if (errorIv == null) {
        break missingId;
      }

      id = R.id.error_ll;
      LinearLayoutCompat errorLl = ViewBindings.findChildViewById(rootView, id);
      if (errorLl == null) {
        break missingId;
      }

      // These error views are required like the rest; a view set to gone in the layout is still
      // found, since lookup by id ignores visibility.
      id = R.id.error_tv;
      TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
        break missingId;
      }

      id = R.id.month_add;
      FloatingActionButton monthAdd = ViewBindings.findChildViewById(rootView, id);
      if (monthAdd == null) {
        break missingId;
      }

      id = R.id.month_minus;
      FloatingActionButton monthMinus = ViewBindings.findChildViewById(rootView, id);
      if (monthMinus == null) {
        break missingId;
      }

      id = R.id.new_memorandum;
      AppCompatImageView newMemorandum = ViewBindings.findChildViewById(rootView, id);
      if (newMemorandum == null) {
        break missingId;
      }

      // The local's type is ControlNestScrollView, so the view under this id must be that class or
      // a subclass; a plain NestedScrollView would fail the cast.
      id = R.id.scroll;
      ControlNestScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.scroll_ll;
      LinearLayout scrollLl = ViewBindings.findChildViewById(rootView, id);
      if (scrollLl == null) {
        break missingId;
      }

      id = R.id.settings;
      AppCompatImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.smart_refresh;
      SmartRefreshLayout smartRefresh = ViewBindings.findChildViewById(rootView, id);
      if (smartRefresh == null) {
        break missingId;
      }

      id = R.id.tab_group;
      // Same typing rule for XRadioGroup: the view must be an instance of it, not of an unrelated
      // RadioGroup.
      XRadioGroup tabGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabGroup == null) {
        break missingId;
      }

      id = R.id.tab_line;
      LinearLayout tabLine = ViewBindings.findChildViewById(rootView, id);
      if (tabLine == null) {
        break missingId;
      }

      id = R.id.web_schedule;
      // The FragmentContainerView is only found here; no fragment is attached to it by this
      // method.
      FragmentContainerView webSchedule = ViewBindings.findChildViewById(rootView, id);
      if (webSchedule == null) {
        break missingId;
      }

      id = R.id.week_add;
      FloatingActionButton weekAdd = ViewBindings.findChildViewById(rootView, id);
      if (weekAdd == null) {
        break missingId;
      }

      id = R.id.week_minus;
      // weekMinus is the last of twenty-two checks; reaching the return below means every field is
      // non-null.
      FloatingActionButton weekMinus = ViewBindings.findChildViewById(rootView, id);
      if (weekMinus == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // ConstraintLayout; the views above are found even so, since the cast runs last.
      return new FragmentScheduleBinding((ConstraintLayout) rootView, calendarLayout, calendarView,
          calenderLl, calenderTitle, changeLl, channelTv, dragFr, errorIv, errorLl, errorTv,
          monthAdd, monthMinus, newMemorandum, scroll, scrollLl, settings, smartRefresh, tabGroup,
          tabLine, webSchedule, weekAdd, weekMinus);
    }
    // Turns the numeric id into "package:type/name", for example "com.tortalix.mmcp:id/week_minus",
    // so the message names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with NullPointerException rather than returning null, so a binding that is returned
    // never holds a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
