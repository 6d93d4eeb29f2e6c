/*
 * Wraps a no-argument callback around an AgoraActivity, with kind choosing the action: kind 1
 * calls handle(), while kind 0 and every other value call finish(); in each case the Kotlin caller
 * receives Unit.
 */
package com.tortalix.mmcp.module.agora;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AgoraActivityFunction0 implements Function0 {
    public final int kind;
    public final AgoraActivity activity;

    public AgoraActivityFunction0(AgoraActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                activity.finish();
                return Unit.INSTANCE;
            case 1:
                activity.handle();
                return Unit.INSTANCE;
            default:
                activity.finish();
                return Unit.INSTANCE;
        }
    }
}
