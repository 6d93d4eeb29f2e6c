/*
 * Defers a mute change on AgoraScreenFragment: it captures an index and a flag at construction
 * and, when invoked, applies them as a video mute for kind 0 or an audio mute for any other kind.
 */
package com.tortalix.mmcp.module.agora.fragment;

import kotlin.jvm.functions.Function0;

public final class AgoraScreenFragmentFlagFunction0 implements Function0 {
    public final int kind;
    public final AgoraScreenFragment fragment;
    public final boolean enabled;
    public final int index;

    public AgoraScreenFragmentFlagFunction0(AgoraScreenFragment fragment, int index, boolean enabled, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        // index and enabled are fixed when the callback is built, so later changes to the caller's
        // values do not reach it.
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AgoraScreenFragment.applyMuteVideo(fragment, index, enabled);
            default:
                return AgoraScreenFragment.applyMuteAudio(fragment, index, enabled);
        }
    }
}
