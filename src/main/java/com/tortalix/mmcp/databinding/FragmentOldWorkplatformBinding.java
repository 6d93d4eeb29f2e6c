/*
 * Gathers the views of the fragment_old_workplatform layout into one object with a typed final
 * field each. Either inflate method inflates the layout and hands the root to bind, which looks up
 * six required views in a fixed order and fails fast on the first absent one. The
 * LinearLayoutCompat root fills both rootView and watermark, so the two fields hold one object and
 * must be treated as the same view.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortalix.mmcp.R;
import com.youth.banner.Banner;

public final class FragmentOldWorkplatformBinding implements ViewBinding {
  /**
   * Returned by getRoot as the top of the inflated tree.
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
  public final TextView jump;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final RecyclerView unComeRc;

  @NonNull
  public final LinearLayoutCompat watermark;

  private FragmentOldWorkplatformBinding(@NonNull LinearLayoutCompat rootView, @NonNull Banner adIv,
      @NonNull CardView cardBanner, @NonNull TextView channelTv, @NonNull TextView jump,
      @NonNull SmartRefreshLayout refresh, @NonNull RecyclerView unComeRc,
      @NonNull LinearLayoutCompat watermark) {
    this.rootView = rootView;
    this.adIv = adIv;
    this.cardBanner = cardBanner;
    this.channelTv = channelTv;
    this.jump = jump;
    this.refresh = refresh;
    this.unComeRc = unComeRc;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOldWorkplatformBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; the root then carries no
    // parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOldWorkplatformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false resolves LayoutParams against it while still
    // returning the layout root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_old_workplatform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOldWorkplatformBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; if both ad_iv and refresh were missing, only ad_iv would be
    // reported because the block exits at the first null.
    missingId: {
      id = R.id.ad_iv;
      // The assignment to this typed local casts the lookup result, so a view of a different class
      // under this id throws ClassCastException instead of breaking out.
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

      id = R.id.un_come_rc;
      RecyclerView unComeRc = ViewBindings.findChildViewById(rootView, id);
      if (unComeRc == null) {
        break missingId;
      }

      // The root layout doubles as the watermark container.
      LinearLayoutCompat watermark = (LinearLayoutCompat) rootView;

      // All six lookups succeeded here, so every field passed to the constructor is non-null,
      // matching the @NonNull declarations.
      return new FragmentOldWorkplatformBinding((LinearLayoutCompat) rootView, adIv, cardBanner,
          channelTv, jump, refresh, unComeRc, watermark);
    }
    // For example, a missing refresh gives "Missing required view with ID:
    // com.tortalix.mmcp:id/refresh".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
