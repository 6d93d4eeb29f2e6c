/*
 * Defers one of four fragment actions as a Runnable. The selector picks the action, and value
 * holds its single argument.
 */
package com.tortalix.mmcp.module.home.fragment;

import java.util.ArrayList;

public final class DeferredRunnable implements Runnable {
    public final int selector;
    public final Object value;

    public DeferredRunnable(int selector, Object value) {
        this.selector = selector;

        this.value = value;
    }

    @Override
    public final void run() {
        // value is cast per branch. It must be a MyFragment for 0, a HomeFragment for 1, an
        // OldWorkPlatFormFragment for 2, and an ArrayList for any other selector.
        switch (selector) {
            case 0:
                MyFragment$observer$2.notifyAdapter((MyFragment) value);
                return;

            case 1:
                HomeFragment.updateTitleMaxWidth((HomeFragment) value);
                return;

            case 2:
                OldWorkPlatFormFragment.runDeferredTask((OldWorkPlatFormFragment) value);
                return;

            default:
                ScheduleFragment.clickFirstArrow((ArrayList) value);
        }
    }
}
