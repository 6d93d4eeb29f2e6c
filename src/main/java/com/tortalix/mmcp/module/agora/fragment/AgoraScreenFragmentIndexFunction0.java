/*
 * Captures an int index and a target for a deferred call: kinds 0 and 1 apply a user joining or
 * going offline on AgoraScreenFragment at that index, and any other kind passes the index to
 * PictureHelper.onPictureMultipleSelect.
 */
package com.tortalix.mmcp.module.agora.fragment;

import com.tortalix.libjsbridge.util.PictureHelper;

import kotlin.jvm.functions.Function0;

public final class AgoraScreenFragmentIndexFunction0 implements Function0 {
    public final int kind;
    public final Object target;
    public final int index;

    public AgoraScreenFragmentIndexFunction0(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AgoraScreenFragment.applyUserJoined((AgoraScreenFragment) target, index);
            case 1:
                return AgoraScreenFragment.applyUserOffline((AgoraScreenFragment) target, index);
            default:
                // target must match the type expected by its kind, or the cast throws
                // ClassCastException.
                return PictureHelper.onPictureMultipleSelect((PictureHelper) target, index);
        }
    }
}
