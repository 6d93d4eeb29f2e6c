/*
 * Wraps the activity_video layout, whose root is itself a VideoView, so one view is exposed twice:
 * as the root and as the video field. No child lookup happens; bind only checks for null and
 * casts.
 */
package com.tortalix.libjsbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tortalix.libjsbridge.R;

import xyz.doikki.videoplayer.player.VideoView;

public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final VideoView rootView;

  @NonNull
  public final VideoView video;

  private ActivityVideoBinding(@NonNull VideoView rootView, @NonNull VideoView video) {
    this.rootView = rootView;
    this.video = video;
  }

  @Override
  @NonNull
  public VideoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only shapes layout parameters; with attachToRoot false the inflater
    // returns the inflated root rather than the parent, which bind needs to cast to VideoView.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    VideoView video = (VideoView) rootView;

    return new ActivityVideoBinding((VideoView) rootView, video);
  }
}
