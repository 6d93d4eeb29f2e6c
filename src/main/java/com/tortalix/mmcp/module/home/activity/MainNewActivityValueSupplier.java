/*
 * Supplies a value on demand from one of four static MainNewActivity methods, chosen by kind, each
 * taking the held activity and returning an Object.
 */
package com.tortalix.mmcp.module.home.activity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class MainNewActivityValueSupplier implements Function0 {
    public final int kind;
    public final MainNewActivity host;

    public MainNewActivityValueSupplier(MainNewActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return MainNewActivity.createSpeechDialog(host);
            case 1: return MainNewActivity.createUpdateBinding(host);
            case 2: return MainNewActivity.createHomeDialog(host);
            // Kind 3 and every other value outside 0 to 2 run this one.
            default: return MainNewActivity.createSwitchCampusDialog(host);
        }
    }
}
