/*
 * Defers one of two ScheduleFragment layout tasks as a Runnable, pairing the fragment with a value
 * whose type depends on the selector.
 */
package com.tortalix.mmcp.module.home.fragment;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;

public final class ScheduleRunTask implements Runnable {
    public final int selector;
    public final ScheduleFragment owner;
    public final Object value;

    public ScheduleRunTask(ScheduleFragment owner, Object value, int selector) {
        this.selector = selector;

        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        // Selector 0 expects a Function0 callback for the child-height refresh. Any other selector
        // expects the RecyclerView whose height is adjusted.
        switch (selector) {
            case 0:
                Function0 callback = (Function0) this.value;
                ScheduleFragment.refreshChildHeightCallback(owner, callback);
                return;

            default:
                RecyclerView recyclerView = (RecyclerView) this.value;
                ScheduleFragment.adjustRecycleViewHeight(owner, recyclerView);
        }
    }
}
