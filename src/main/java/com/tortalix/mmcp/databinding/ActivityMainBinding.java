/*
 * Gives typed access to the views of the activity_main layout. inflate builds the tree and passes
 * its root to bind, which finds six children by id, casts them and stores them with the root. A
 * missing child ends bind with a NullPointerException naming its id, so every field of a returned
 * binding is set.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.tabs.TabLayout;
import com.tortalix.libbase.base.view.WaterMarkLinearLayout;
import com.tortalix.mmcp.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ViewPager2 shows no pages until the caller sets an adapter on it.
   */
  @NonNull
  public final ViewPager2 mainLayout;

  @NonNull
  public final AppCompatImageView mainSpeech;

  @NonNull
  public final TextView scheduleMessage;

  @NonNull
  public final AppCompatImageView tabBg;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Typed as WaterMarkLinearLayout from the libbase module, so the layout must use that class or a
   * subclass under the watermark id.
   */
  @NonNull
  public final WaterMarkLinearLayout watermark;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 mainLayout,
      @NonNull AppCompatImageView mainSpeech, @NonNull TextView scheduleMessage,
      @NonNull AppCompatImageView tabBg, @NonNull TabLayout tabLayout,
      @NonNull WaterMarkLinearLayout watermark) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.mainSpeech = mainSpeech;
    this.scheduleMessage = scheduleMessage;
    this.tabBg = tabBg;
    this.tabLayout = tabLayout;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies LayoutParams, because inflation never attaches. attachToParent true
   * needs a non-null parent for addView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, id holds its resource id.
    int id;
    // Only the first absent id in this order is reported. If tab_bg and watermark are both
    // missing, the message names tab_bg.
    missingId: {
      id = R.id.main_layout;
      ViewPager2 mainLayout = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.main_speech;
      AppCompatImageView mainSpeech = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (mainSpeech == null) {
        break missingId;
      }

      id = R.id.schedule_message;
      TextView scheduleMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleMessage == null) {
        break missingId;
      }

      id = R.id.tab_bg;
      AppCompatImageView tabBg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (tabBg == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.watermark;
      WaterMarkLinearLayout watermark = (WaterMarkLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all six children were found.
      return new ActivityMainBinding((ConstraintLayout) rootView, mainLayout, mainSpeech,
          scheduleMessage, tabBg, tabLayout, watermark);
    }
    // The numeric id is turned into its resource name so the message names the layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
