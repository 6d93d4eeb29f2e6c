/*
 * Produces a value on demand from one of five static MainActivity methods, chosen by kind, each
 * taking the held activity, with its return value handed back as Object.
 */
package com.tortalix.mmcp.module.home.activity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class MainActivityValueSupplier implements Function0 {
    public final int kind;
    public final MainActivity host;

    public MainActivityValueSupplier(MainActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return MainActivity.inflateUpdateBinding(host);
            case 1: return MainActivity.createSpeechComponentsDialog(host);
            case 2: return MainActivity.createDialog(host);
            case 3: return MainActivity.createSwitchCampusDialog(host);
            // Kind 4 and every other value outside 0 to 3 reach this method.
            default: return MainActivity.createImageView(host);
        }
    }
}
