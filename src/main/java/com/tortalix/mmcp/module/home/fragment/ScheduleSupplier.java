/*
 * Builds or refreshes parts of ScheduleFragment on request: selector 0 the date picker, 1 the sort
 * dialog, 2 the item touch helper, and any other selector the calendar view.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function0;

public final class ScheduleSupplier implements Function0 {
    public final int selector;
    public final ScheduleFragment owner;

    public ScheduleSupplier(ScheduleFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Each invoke calls the fragment method again; results are not kept here.
        switch (selector) {
            case 0:
                return ScheduleFragment.createDatePicker(owner);

            case 1:
                return ScheduleFragment.createSortDialog(owner);

            case 2:
                return ScheduleFragment.createItemTouchHelper(owner);

            default:
                return ScheduleFragment.refreshCalendarView(owner);
        }
    }
    
}
