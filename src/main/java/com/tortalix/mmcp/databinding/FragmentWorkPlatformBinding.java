/*
 * Collects the views of the fragment_work_platform layout into typed final fields, one per
 * required view. Inflation runs through inflate, which hands the layout root to bind; bind looks
 * up eight views in a fixed order, and on the first one not found throws instead of building the
 * binding. The root is a LinearLayoutCompat and fills both rootView and watermark, so those two
 * fields name the same view.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortalix.mmcp.R;
import com.youth.banner.Banner;

public final class FragmentWorkPlatformBinding implements ViewBinding {
  /**
   * Same object as watermark once bound; returned by getRoot.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Banner adIv;

  @NonNull
  public final CardView cardBanner;

  @NonNull
  public final TextView channelTv;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView jump;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RecyclerView unComeRc;

  @NonNull
  public final LinearLayoutCompat watermark;

  private FragmentWorkPlatformBinding(@NonNull LinearLayoutCompat rootView, @NonNull Banner adIv,
      @NonNull CardView cardBanner, @NonNull TextView channelTv, @NonNull TextView edit,
      @NonNull TextView jump, @NonNull SmartRefreshLayout refresh, @NonNull TabLayout tabLayout,
      @NonNull RecyclerView unComeRc, @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.adIv = adIv;
    this.cardBanner = cardBanner;
    this.channelTv = channelTv;
    this.edit = edit;
    this.jump = jump;
    this.refresh = refresh;
    this.tabLayout = tabLayout;
    this.unComeRc = unComeRc;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkPlatformBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with a null parent, so the root receives no LayoutParams from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkPlatformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root; passing true here
    // would return the parent, and bind would then cast the parent to LinearLayoutCompat.
    View root = inflater.inflate(R.layout.fragment_work_platform, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null; if bind then
      // fails, the root stays added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkPlatformBinding bind(@NonNull View rootView) {
    int id;
    // For example, if only tab_layout is absent, the first six lookups succeed, id is set to
    // R.id.tab_layout before the seventh returns null, and the break reports that id.
    missingId: {
      id = R.id.ad_iv;
      Banner adIv = ViewBindings.findChildViewById(rootView, id);
      if (adIv == null) {
        break missingId;
      }

      id = R.id.card_banner;
      CardView cardBanner = ViewBindings.findChildViewById(rootView, id);
      if (cardBanner == null) {
        break missingId;
      }

      id = R.id.channel_tv;
      TextView channelTv = ViewBindings.findChildViewById(rootView, id);
      if (channelTv == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.jump;
      TextView jump = ViewBindings.findChildViewById(rootView, id);
      if (jump == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // The typed local makes a view of another class under this id throw ClassCastException
      // rather than reach the null check.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.un_come_rc;
      RecyclerView unComeRc = ViewBindings.findChildViewById(rootView, id);
      if (unComeRc == null) {
        break missingId;
      }

      // The root layout doubles as the watermark container.
      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      // The cast runs only after all eight views were found, so a root of the wrong type surfaces
      // as ClassCastException, not as a missing-view message.
      return new FragmentWorkPlatformBinding((LinearLayoutCompat) rootView, adIv, cardBanner,
          channelTv, edit, jump, refresh, tabLayout, unComeRc, watermark);
    }
    // For example, a missing tab strip gives "Missing required view with ID:
    // com.tortalix.mmcp:id/tab_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
