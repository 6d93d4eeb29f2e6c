/*
 * Passes long clicks to ScheduleFragment.onNewMemorandumLongClick, whose boolean tells Android
 * whether the event was consumed.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.view.View;

public final class ScheduleLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return ScheduleFragment.onNewMemorandumLongClick(view);
    }
}
