/*
 * Adapts a one-argument Kotlin function to nine handlers for one MainActivity, chosen by kind;
 * kind 0 goes to MainActivity$initData$1 and kinds 1 to 8 to observer classes $1 to $8 in turn,
 * each after the argument is cast to what that handler takes.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpapi.api.bean.ProcessInfo;
import com.tortalix.libmmcpcommon.bean.CloudApp;
import com.tortalix.libmmcpcommon.bean.UpdateBean;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class MainActivityObserverHandler implements Function1 {
    public final int kind;
    public final MainActivity host;

    public MainActivityObserverHandler(MainActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        // The casts to raw List in cases 1, 6 and 8 check only that the argument is a List;
        // element types are not checked here.
        switch (kind) {
            case 0: return MainActivity$initData$1.onPushMessage(host, (String) p1);
            case 1: return MainActivity$observer$1.onAppListLoaded(host, (List) p1);
            case 2: return MainActivity$observer$2.onCloudAppLoaded(host, (CloudApp) p1);
            case 3: return MainActivity$observer$3.onProcessInfoLoaded(host, (ProcessInfo) p1);
            case 4: return MainActivity$observer$4.onUpdateBeanLoaded(host, (UpdateBean) p1);
            case 5: return MainActivity$observer$5.reloadScheduleWebFragment(host, (String) p1);
            case 6: return MainActivity$observer$6.updateScheduleMessageVisibility(host, (List) p1);
            case 7: return MainActivity$observer$7.updateTabsUi(host, (XResult) p1);
            // Kind 8 and any unlisted value land here.
            default: return MainActivity$observer$8.showHomeActivityNotifications(host, (List) p1);
        }
    }
}
