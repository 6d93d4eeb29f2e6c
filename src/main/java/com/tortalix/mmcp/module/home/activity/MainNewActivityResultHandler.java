/*
 * Adapts a one-argument Kotlin function to ten handlers for one MainNewActivity, chosen by kind;
 * kinds 0 to 7 go to observer classes $1 to $8 in order, kind 8 passes a BottomDialogBuilder to
 * buildFullScreenOverlay, and any other kind reaches onPushEvent.
 */
package com.tortalix.mmcp.module.home.activity;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpapi.api.bean.ProcessInfo;
import com.tortalix.libmmcpcommon.bean.CloudApp;
import com.tortalix.libmmcpcommon.bean.UpdateBean;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class MainNewActivityResultHandler implements Function1 {
    public final int kind;
    public final MainNewActivity host;

    public MainNewActivityResultHandler(MainNewActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            // Each case casts the argument before the call, so the value must match the kind; e.g.
            // kind 1 with a String argument throws ClassCastException.
            case 0: return MainNewActivity$observer$1.updateSpeechRoles(host, (List) p1);
            case 1: return MainNewActivity$observer$2.updateCloudTab2(host, (CloudApp) p1);
            case 2: return MainNewActivity$observer$3.showProcessUpdate(host, (ProcessInfo) p1);
            case 3: return MainNewActivity$observer$4.showUpdateDialog(host, (UpdateBean) p1);
            case 4: return MainNewActivity$observer$5.reloadScheduleWeb(host, (String) p1);
            case 5: return MainNewActivity$observer$6.updateScheduleMessageVisibility(host, (List) p1);
            case 6: return MainNewActivity$observer$7.updateTabs(host, (XResult) p1);
            case 7: return MainNewActivity$observer$8.showHomeActivityNotices(host, (List) p1);
            case 8: return MainNewActivity.buildFullScreenOverlay(host, (BottomDialogBuilder) p1);
            // Kind 9 and any unlisted value arrive here and need a String argument.
            default: return MainNewActivity.onPushEvent(host, (String) p1);
        }
    }
}
