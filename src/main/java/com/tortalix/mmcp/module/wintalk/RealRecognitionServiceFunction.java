/*
 * Exposes two RealRecognitionService callbacks as one Kotlin Function1 class, casting the incoming
 * value to the type the chosen callback takes and returning its result.
 */
package com.tortalix.mmcp.module.wintalk;

import kotlin.jvm.functions.Function1;

/** Forwards a value to the RealRecognitionService callback selected by {@code kind}. */
public final class RealRecognitionServiceFunction implements Function1 {
    public final int kind;
    public final RealRecognitionService service;

    public RealRecognitionServiceFunction(RealRecognitionService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 expects a byte array; any other kind unboxes an Integer, so a null value there
        // throws NullPointerException.
        switch (this.kind) {
            case 0:
                return RealRecognitionService.onBytesReceived(this.service, (byte[]) obj);
            default:
                {
                    int intValue = (Integer) obj;
                    return RealRecognitionService.onCodeReceived(this.service, intValue);
                }
        }
    }
}
