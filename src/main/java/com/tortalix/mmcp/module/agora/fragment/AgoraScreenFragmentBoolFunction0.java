/*
 * Captures a fragment and a boolean for a no-argument callback: kind 0 casts the fragment to
 * AgoraScreenFragment and calls showBoard with the flag, and any other kind passes both values to
 * FragmentExtKt.a.
 */
package com.tortalix.mmcp.module.agora.fragment;

import androidx.fragment.app.b0_2;

import kotlin.jvm.functions.Function0;

import org.koin.androidx.scope.FragmentExtKt;

public final class AgoraScreenFragmentBoolFunction0 implements Function0 {
    public final int kind;
    public final b0_2 owner;
    public final boolean enabled;

    public AgoraScreenFragmentBoolFunction0(b0_2 owner, boolean enabled, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The cast throws ClassCastException if owner is a different fragment type.
                return AgoraScreenFragment.showBoard((AgoraScreenFragment) owner, enabled);
            default:
                return FragmentExtKt.a(owner, enabled);
        }
    }
}
