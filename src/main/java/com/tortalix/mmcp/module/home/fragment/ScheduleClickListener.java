/*
 * Forwards clicks on ScheduleFragment views to one of seven handlers, chosen by the selector fixed
 * at construction.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.view.View;

public final class ScheduleClickListener implements View.OnClickListener {
    public final int selector;
    public final ScheduleFragment owner;

    public ScheduleClickListener(ScheduleFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 is the new-memorandum click, 1 the calendar title, 2 and 3 next and previous
        // page, and 4 and 5 next and previous month. Every other value, including 6, goes to
        // settings. Each pair lists forward before backward.
        switch (selector) {
            case 0:
                ScheduleFragment.onNewMemorandumClick(this.owner, view);
                return;

            case 1:
                ScheduleFragment.onCalendarTitleClick(this.owner, view);
                return;

            case 2:
                ScheduleFragment.onNextPageClick(this.owner, view);
                return;

            case 3:
                ScheduleFragment.onPrevPageClick(this.owner, view);
                return;

            case 4:
                ScheduleFragment.onNextMonthClick(this.owner, view);
                return;

            case 5:
                ScheduleFragment.onPreviousMonthClick(this.owner, view);
                return;

            default:
                ScheduleFragment.onSettingsClick(this.owner, view);
        }
    }
}
