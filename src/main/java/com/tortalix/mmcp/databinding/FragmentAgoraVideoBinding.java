/*
 * Binds the fragment_agora_video layout. inflate builds the view tree, and bind resolves two
 * FrameLayout children by id, the local and remote video containers, then wraps them together with
 * the ConstraintLayout root. If either lookup yields null, bind throws with that view's resource
 * name instead of building the binding.
 */
package com.tortalix.mmcp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.internal.mlkit_vision_face_bundled.od_2;
import com.tortalix.mmcp.R;

public final class FragmentAgoraVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout localVideoViewContainer;

  @NonNull
  public final FrameLayout remoteVideoViewContainer;

  private FragmentAgoraVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout localVideoViewContainer,
      @NonNull FrameLayout remoteVideoViewContainer) {
    this.rootView = rootView;
    this.localVideoViewContainer = localVideoViewContainer;
    this.remoteVideoViewContainer = remoteVideoViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAgoraVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAgoraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so a non-null parent only supplies layout params. The explicit
    // addView below does the attaching, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_agora_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAgoraVideoBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its id for the error message.
    int id;
    // Lookups go through od_2.a with the id first and the root second. A null result breaks out,
    // so the throw reports the id last assigned; for example, remote_video_view_container when
    // only that view is absent.
    missingId: {
      id = R.id.local_video_view_container;
      FrameLayout localVideoViewContainer = (FrameLayout) od_2.a(id, rootView);
      if (localVideoViewContainer == null) {
        break missingId;
      }

      id = R.id.remote_video_view_container;
      FrameLayout remoteVideoViewContainer = (FrameLayout) od_2.a(id, rootView);
      if (remoteVideoViewContainer == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so any other root type fails with
      // ClassCastException after both lookups pass.
      return new FragmentAgoraVideoBinding((ConstraintLayout) rootView, localVideoViewContainer,
          remoteVideoViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
