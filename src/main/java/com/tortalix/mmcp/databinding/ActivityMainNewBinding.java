/*
 * Binds the main screen layout, whose root is a DrawerLayout, to typed references. Either inflate
 * overload builds the view tree and passes its root to bind. bind makes ten child lookups by id,
 * in field-name order, and stops at the first absent view with a NullPointerException naming it.
 * On success one object with final fields holds the root, the children found by id and a nested
 * TabItemBinding for tab_more; the drawer field and the root are the same object.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;
import com.tortalix.mmcp.view.InterceptableTabLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainNewBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same cast root here and in drawer.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final AppCompatImageView gestureBg;

  @NonNull
  public final AppCompatImageView guideView;

  @NonNull
  public final ViewPager2 mainLayout;

  @NonNull
  public final TextView scheduleMessage;

  @NonNull
  public final InterceptableTabLayout tabLayout;

  @NonNull
  public final LinearLayoutCompat tabLayoutLl;

  /**
   * Holds a nested binding, not a view: bind finds the view under tab_more and wraps it with
   * TabItemBinding.bind.
   */
  @NonNull
  public final TabItemBinding tabMore;

  @NonNull
  public final WaterMarkLinearLayout watermark;

  /**
   * Private, so instances come only from bind; every field is final and set once here.
   */
  private ActivityMainNewBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout content,
      @NonNull DrawerLayout drawer, @NonNull FragmentContainerView fragmentContainer,
      @NonNull AppCompatImageView gestureBg, @NonNull AppCompatImageView guideView,
      @NonNull ViewPager2 mainLayout, @NonNull TextView scheduleMessage,
      @NonNull InterceptableTabLayout tabLayout, @NonNull LinearLayoutCompat tabLayoutLl,
      @NonNull TabItemBinding tabMore, @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.content = content;
    this.drawer = drawer;
    this.fragmentContainer = fragmentContainer;
    this.gestureBg = gestureBg;
    this.guideView = guideView;
    this.mainLayout = mainLayout;
    this.scheduleMessage = scheduleMessage;
    this.tabLayout = tabLayout;
    this.tabLayoutLl = tabLayoutLl;
    this.tabMore = tabMore;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which bind needs,
    // rather than parent; parent only shapes the layout params. The root is then attached by hand,
    // so attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_main_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainNewBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // The labeled block is the single failure exit: any failed lookup breaks to the throw after
    // it, and the return at its end is the only normal way out.
    missingId: {
      id = R.id.content;
      FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The drawer is not looked up by id but taken from the root by a cast, so a root of another
      // type throws ClassCastException, though only after content has been found.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.gesture_bg;
      AppCompatImageView gestureBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (gestureBg == null) {
        break missingId;
      }

      id = R.id.guide_view;
      AppCompatImageView guideView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ViewPager2 mainLayout = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.schedule_message;
      TextView scheduleMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleMessage == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      InterceptableTabLayout tabLayout = (InterceptableTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout_ll;
      LinearLayoutCompat tabLayoutLl = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutLl == null) {
        break missingId;
      }

      id = R.id.tab_more;
      View tabMore = ViewBindings.findChildViewById(rootView, id);
      if (tabMore == null) {
        break missingId;
      }
      TabItemBinding binding_tabMore = TabItemBinding.bind(tabMore);

      id = R.id.watermark;
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // Because lookups run in field-name order, the first absent view in that order is the one
      // reported: with guide_view and watermark both missing, the search stops at guide_view.
      return new ActivityMainNewBinding((DrawerLayout) rootView, content, drawer,
          fragmentContainer, gestureBg, guideView, mainLayout, scheduleMessage, tabLayout,
          tabLayoutLl, binding_tabMore, watermark);
    }
    // getResourceName gives the package:type/entry form, so for that case the message ends with
    // :id/guide_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
