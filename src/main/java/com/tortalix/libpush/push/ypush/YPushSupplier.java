/*
 * Adapts a no-argument Kotlin function to one of five YPushManager calls, each given the context
 * stored at construction; the selector, also fixed at construction, picks the call, and its result
 * is returned.
 */
package com.tortalix.libpush.push.ypush;

import android.content.Context;

import kotlin.jvm.functions.Function0;

// Shared Function0 that dispatches to one of several YPushManager lambda bodies chosen by selector.
public final class YPushSupplier implements Function0 {
    public final int selector;
    public final Context context;

    public YPushSupplier(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return YPushManager.initPushClient(this.context);
            case 1:
                return YPushManager.requestToken(this.context);
            case 2:
                return YPushManager.enablePush(this.context);
            case 3:
                return YPushManager.disablePush(this.context);
            // Any selector outside 0 to 3, including negative values, runs clearNotifications.
            default:
                return YPushManager.clearNotifications(this.context);
        }
    }
}
