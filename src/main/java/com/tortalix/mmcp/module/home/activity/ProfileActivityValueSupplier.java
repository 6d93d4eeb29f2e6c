/*
 * Calls one of two static ProfileActivity methods with the held activity, chosen by kind, and
 * returns their result as a value on demand.
 */
package com.tortalix.mmcp.module.home.activity;

import kotlin.jvm.functions.Function0;

/** Function0.invoke() dispatch trampoline. */
public final class ProfileActivityValueSupplier implements Function0 {
    public final int kind;
    public final ProfileActivity host;

    public ProfileActivityValueSupplier(ProfileActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return ProfileActivity.openIntroEdit(host);
            // Every kind but 0 reaches this call.
            default: return ProfileActivity.openSpecialtyEdit(host);
        }
    }
}
