/*
 * Captures a message with the activity so that a RealRecognitionActivity callback can run later as
 * an argument-free Runnable; kind picks which of two posting helpers receives both.
 */
package com.tortalix.mmcp.module.wintalk;

/** Posts {@code message} to the recognition callback task selected by {@code kind}. */
public final class RealRecognitionStringRunnable implements Runnable {
    public final int kind;
    public final RealRecognitionActivity activity;
    public final String message;

    public RealRecognitionStringRunnable(RealRecognitionActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Kind 0 uses the first helper and any other value the second; the message is passed
        // exactly as stored.
        switch (this.kind) {
            case 0:
                RealRecognitionActivity$recognitionCallback$1.postFirstMessage(this.activity, this.message);
                return;
            default:
                RealRecognitionActivity$recognitionCallback$1.postSecondMessage(this.activity, this.message);
                return;
        }
    }
}
