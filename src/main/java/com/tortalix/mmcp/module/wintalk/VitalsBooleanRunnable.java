/*
 * Captures a boolean with the VitalsActivity so that one of four flag-taking handlers can run
 * later as an argument-free Runnable; kind and flag are both fixed at construction.
 */
package com.tortalix.mmcp.module.wintalk;

/** Applies {@code flag} through the VitalsActivity task selected by {@code kind}. */
public final class VitalsBooleanRunnable implements Runnable {
    public final int kind;
    public final VitalsActivity activity;
    public final boolean flag;

    public VitalsBooleanRunnable(VitalsActivity activity, boolean flag, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 select their own handler; 3 and every other value reach the fourth, so kind
        // 9 with flag true calls the fourth handler with true.
        switch (this.kind) {
            case 0:
                VitalsActivity.applyFirstFlag(this.activity, this.flag);
                return;
            case 1:
                VitalsActivity.applySecondFlag(this.activity, this.flag);
                return;
            case 2:
                VitalsActivity.applyThirdFlag(this.activity, this.flag);
                return;
            default:
                VitalsActivity.applyFourthFlag(this.activity, this.flag);
                return;
        }
    }
}
