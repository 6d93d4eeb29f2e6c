/*
 * Wraps three argument-free VitalsActivity tasks as Runnables, capturing the activity at
 * construction so that the task can run later with nothing passed in.
 */
package com.tortalix.mmcp.module.wintalk;

/** Runs the VitalsActivity task selected by {@code kind}. */
public final class VitalsRunnable implements Runnable {
    public final int kind;
    public final VitalsActivity activity;

    public VitalsRunnable(VitalsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0 and 1 have their own task; every other kind runs the third.
        switch (this.kind) {
            case 0:
                VitalsActivity.runFirstTask(this.activity);
                return;
            case 1:
                VitalsActivity.runSecondTask(this.activity);
                return;
            default:
                VitalsActivity.runThirdTask(this.activity);
                return;
        }
    }
}
