/*
 * Collects six one-argument callbacks of AgoraScreenFragment and dispatches on kind, casting the
 * argument. They are the observer's loading, compere-and-leave and failure-toast callbacks, plus
 * the share, hold-leave and compere selection handlers.
 */
package com.tortalix.mmcp.module.agora.fragment;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

public final class AgoraScreenFragmentFunction1 implements Function1 {
    public final int kind;
    public final AgoraScreenFragment fragment;

    public AgoraScreenFragmentFunction1(AgoraScreenFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 0 and 4 expect a Boolean, kind 1 and the default a String, kind 2 an XResult.FAIL
        // and kind 3 an Integer; a mismatched value throws ClassCastException.
        switch (kind) {
            case 0:
                return com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment$observer$1.showLoading(fragment, (Boolean) p1);
            case 1:
                return com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment$observer$1.sendCompereAndLeave(fragment, (String) p1);
            case 2:
                return com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment$observer$1.showFailToast(fragment, (XResult.FAIL) p1);
            case 3:
                return AgoraScreenFragment.handleShareSelect(fragment, (Integer) p1);
            case 4:
                return AgoraScreenFragment.handleHoldLeave(fragment, (Boolean) p1);
            default:
                return AgoraScreenFragment.handleCompereSelect(fragment, (String) p1);
        }
    }
}
