/*
 * Provides no-argument callbacks on AgoraScreenFragment: kind 0 returns the result of
 * buildMoreList, and any other kind returns the result of hideBoard.
 */
package com.tortalix.mmcp.module.agora.fragment;

import kotlin.jvm.functions.Function0;

public final class AgoraScreenFragmentFunction0 implements Function0 {
    public final int kind;
    public final AgoraScreenFragment fragment;

    public AgoraScreenFragmentFunction0(AgoraScreenFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AgoraScreenFragment.buildMoreList(fragment);
            default:
                return AgoraScreenFragment.hideBoard(fragment);
        }
    }
}
