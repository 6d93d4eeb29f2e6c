/*
 * Routes one-argument callbacks for ScheduleFragment to handlers chosen by the selector. Selectors
 * 0 to 8 go to the fragment's observers: schedule reload, two radio-tab refreshes, loading,
 * refresh completion, calendar date marks, and the sort list or its failure. Selectors 9 and up
 * configure the sort dialog builder, the date picker binding and the sort button setter, and
 * handle the save action.
 */
package com.tortalix.mmcp.module.home.fragment;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;
import cn.ixsatro.bottomdialog.builder.ClickListenerSetter;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ScheduleObserverDispatch implements Function1 {
    public final int selector;
    public final ScheduleFragment owner;

    public ScheduleObserverDispatch(ScheduleFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // Each branch casts value to its handler's type, so a selector that does not match the
        // value throws ClassCastException.
        switch (selector) {
            case 0:
                return ScheduleFragment$observer$1.reloadSchedule(this.owner, (String) value);

            case 1:
                return ScheduleFragment$observer$2$1.refreshRadioTabs(this.owner, (List) value);

            case 2:
                return ScheduleFragment$observer$2$2.refreshRadioTabsCount(this.owner, (List) value);

            case 3:
                boolean booleanValue = (Boolean) value;
                // Unboxing here throws NullPointerException if the loading value is null.
                return ScheduleFragment$observer$2$3.showLoading(this.owner, booleanValue);

            case 4:
                return ScheduleFragment$observer$2$3.handleLoadingResult(this.owner, (Boolean) value);

            case 5:
                return ScheduleFragment$observer$2$3.finishRefresh(this.owner, (XResult) value);

            case 6:
                return ScheduleFragment$observer$2$4.markCalendarDates(this.owner, (List) value);

            case 7:
                return ScheduleFragment$observer$2$5.showSortDialog(this.owner, (List) value);

            case 8:
                return ScheduleFragment$observer$2$5.showFailToast(this.owner, (XResult.FAIL) value);

            case 9:
                return ScheduleFragment.configureSortDialog(this.owner, (BottomDialogBuilder) value);

            case 10:
                return ScheduleFragment.onDatePickerBind(this.owner, (LayoutDatePickerBinding) value);

            case 11:
                return ScheduleFragment.bindSortButton(this.owner, (ClickListenerSetter) value);

            // Any selector above 11 runs the sort dialog save.
            default:
                return ScheduleFragment.onSortDialogSave(this.owner, (BottomDialog) value);
        }
    }
}
