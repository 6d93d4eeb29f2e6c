/*
 * Adapts three one-argument observer callbacks of AgoraActivity to a single Function1, picking the
 * callback by kind and casting the incoming value to the type it expects.
 */
package com.tortalix.mmcp.module.agora;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.MeetingConfig;

import kotlin.jvm.functions.Function1;

public final class AgoraActivityFunction1 implements Function1 {
    public final int kind;
    public final AgoraActivity activity;

    public AgoraActivityFunction1(AgoraActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kind 0 expects a Boolean, kind 1 a MeetingConfig, and any other kind an XResult.FAIL; a
        // value of another type throws ClassCastException before the callback runs.
        switch (kind) {
            case 0:
                return com.tortalix.mmcp.module.agora.AgoraActivity$observer$1.showLoading(activity, (Boolean) p1);
            case 1:
                return com.tortalix.mmcp.module.agora.AgoraActivity$observer$1.showScreenFragment(activity, (MeetingConfig) p1);
            default:
                return com.tortalix.mmcp.module.agora.AgoraActivity$observer$1.showLoadFailure(activity, (XResult.FAIL) p1);
        }
    }
}
