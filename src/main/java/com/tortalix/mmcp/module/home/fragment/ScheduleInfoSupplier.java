/*
 * Returns whatever ScheduleFragment.emptyCallback gives and holds no state of its own.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function0;

public final class ScheduleInfoSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return ScheduleFragment.emptyCallback();
    }
}
