/*
 * Lets one Function0 type stand for six FaceDetectionActivity factories: invoke picks a static
 * method by kind, passes it the stored activity and returns its result.
 */
package com.tortalix.libjsbridge.activity;

import kotlin.jvm.functions.Function0;

/**
 * Calls one of FaceDetectionActivity's factory lambdas, chosen by {@code kind}.
 */
public final class FaceDetectionInvoker implements Function0<Object> {
    public final int kind;
    public final FaceDetectionActivity activity;

    public FaceDetectionInvoker(FaceDetectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // kind is not checked at construction. Values 0 to 4 give the preview surface, image
        // reader, capture surface, handler and preview callback, and any other value gives the
        // capture callback.
        switch (kind) {
            case 0: return FaceDetectionActivity.createPreviewSurface(activity);
            case 1: return FaceDetectionActivity.createImageReader(activity);
            case 2: return FaceDetectionActivity.createCaptureSurface(activity);
            case 3: return FaceDetectionActivity.createHandler(activity);
            case 4: return FaceDetectionActivity.createPreviewCallback(activity);
            default: return FaceDetectionActivity.createCaptureCallback(activity);
        }
    }
}
