/*
 * Runs one of three no-argument scan callbacks on a single stored target and returns its result.
 */
package com.tortalix.libjsbridge.activity.scan;

import android.view.KeyEvent;

import com.huawei.hms.hmsscankit.RemoteView;

import kotlin.jvm.functions.Function0;

/**
 * Calls a scan-related lambda on either the RemoteView or the ScanHwActivity held in {@code target}.
 */
public final class ScanHwSupplier implements Function0<Object> {
    public final int kind;
    public final KeyEvent.Callback target;

    public ScanHwSupplier(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 cast target to RemoteView, and any other kind casts it to ScanHwActivity.
        // The KeyEvent.Callback field lets one slot hold either, so a mismatch fails only when
        // invoke runs.
        switch (kind) {
            case 0: return ScanHwActivity$initRemoteView$1$1$1.resumeScanning((RemoteView) target);
            case 1: return ScanHwActivity$initRemoteView$1$1$1.resumeScanningAfterError((RemoteView) target);
            default: return ScanHwActivity.onPermissionDenied((ScanHwActivity) target);
        }
    }
}
