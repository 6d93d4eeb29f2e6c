/*
 * Adapts a two-argument Kotlin function to one of three static handlers picked by kind, casting
 * both arguments to the types each handler takes and returning its result.
 */
package com.tortalix.mmcp.module.home.activity;

import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libmmcpcommon.bean.MainTab;

import kotlin.jvm.functions.Function2;

/** Function2.invoke(p1, p2) dispatch trampoline. */
public final class BaseActivityPairHandler implements Function2 {
    public final int kind;
    public final BaseActivity host;

    public BaseActivityPairHandler(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0: return MainNewActivity$observer$4.startFileDownload((MainNewActivity) host, (String) p1, (String) p2);
            case 1: return MainNewActivity$showFullScreenOverlay$1$1.onMoreTabSelected((MainNewActivity) host, (MainTab) p1, (Integer) p2);
            // Kinds 0 and 1 are matched first, so any other value, e.g. 2 or -1, lands here and
            // needs a MainActivity host with two String arguments.
            default: return MainActivity$observer$4.onDownloadRequested((MainActivity) host, (String) p1, (String) p2);
        }
    }
}
