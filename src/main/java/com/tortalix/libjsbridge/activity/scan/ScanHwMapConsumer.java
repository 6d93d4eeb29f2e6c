/*
 * Passes one untyped result, along with the stored activity, to a ScanHwActivity callback chosen
 * by kind and returns whatever that callback returns.
 */
package com.tortalix.libjsbridge.activity.scan;

import com.tortalix.libjsbridge.bean.MatchHospitalBean;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Passes a single result to one of ScanHwActivity's callbacks, chosen by {@code kind}.
 */
public final class ScanHwMapConsumer implements Function1<Object, Object> {
    public final int kind;
    public final ScanHwActivity activity;

    public ScanHwMapConsumer(ScanHwActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object listener) {
        // The argument is cast per kind, so kind 0 needs a MatchHospitalBean and kind 1 a Map. Any
        // other kind passes it uncast to onPickedImage.
        switch (kind) {
            case 0: return ScanHwActivity$observer$1.onHospitalMatched(activity, (MatchHospitalBean) listener);
            case 1: return ScanHwActivity.onPermissionResult(activity, (Map) listener);
            default: return ScanHwActivity.onPickedImage(activity, listener);
        }
    }
}
