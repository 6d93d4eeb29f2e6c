/*
 * Wraps three argument-free RealRecognitionActivity tasks as Runnables for anything that takes
 * one; the activity is captured at construction, and kind chooses the task when run is called.
 */
package com.tortalix.mmcp.module.wintalk;

/** Runs the recognition callback task selected by {@code kind}. */
public final class RealRecognitionRunnable implements Runnable {
    public final int kind;
    public final RealRecognitionActivity activity;

    public RealRecognitionRunnable(RealRecognitionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0 and 1 select their own task; every other kind runs the third.
        switch (this.kind) {
            case 0:
                RealRecognitionActivity$recognitionCallback$1.runFirstTask(this.activity);
                return;
            case 1:
                RealRecognitionActivity$recognitionCallback$1.runSecondTask(this.activity);
                return;
            default:
                RealRecognitionActivity$recognitionCallback$1.runThirdTask(this.activity);
                return;
        }
    }
}
