/*
 * Dispatches clicks to five static ScanHwActivity handlers, passing the stored activity and the
 * clicked view. Kinds 0 to 3 choose light, back, edit and location. Any other value, for example 4
 * or -1, falls through to onPictureClick rather than failing.
 */
package com.tortalix.libjsbridge.activity.scan;

import android.view.View;

/**
 * Routes clicks to one of ScanHwActivity's handlers, chosen by {@code kind}.
 */
public final class ScanHwClickListener implements View.OnClickListener {
    public final int kind;
    public final ScanHwActivity activity;

    public ScanHwClickListener(ScanHwActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View listener) {
        switch (kind) {
            case 0: ScanHwActivity.onLightClick(activity, listener);
            return;
            case 1: ScanHwActivity.onBackClick(activity, listener);
            return;
            case 2: ScanHwActivity.onEditClick(activity, listener);
            return;
            case 3: ScanHwActivity.onLocationClick(activity, listener);
            return;
            default: ScanHwActivity.onPictureClick(activity, listener);
        }
    }
}
