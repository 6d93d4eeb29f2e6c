/*
 * Provides one click listener class for the AgoraScreenFragment controls, with each instance bound
 * to one fragment and one kind. The kind picks the static handler: more menu, share, camera swap,
 * leave, video toggle, audio and scroll up, with the close-web action for kind 7 or any other
 * value.
 */
package com.tortalix.mmcp.module.agora.fragment;

import android.view.View;

public final class AgoraScreenFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final AgoraScreenFragment fragment;

    public AgoraScreenFragmentClickListener(AgoraScreenFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Each handler receives the fragment and the clicked view. An unknown kind runs
        // onCloseWebClicked instead of throwing.
        switch (kind) {
            case 0:
                AgoraScreenFragment.onMoreClicked(fragment, view);
                return;
            case 1:
                AgoraScreenFragment.onShareClicked(fragment, view);
                return;
            case 2:
                AgoraScreenFragment.onSwapCameraClicked(fragment, view);
                return;
            case 3:
                AgoraScreenFragment.onLeaveClicked(fragment, view);
                return;
            case 4:
                AgoraScreenFragment.onVideoToggleClicked(fragment, view);
                return;
            case 5:
                AgoraScreenFragment.onAudioClicked(fragment, view);
                return;
            case 6:
                AgoraScreenFragment.onScrollUpClicked(fragment, view);
                return;
            default:
                AgoraScreenFragment.onCloseWebClicked(fragment, view);
                return;
        }
    }
}
