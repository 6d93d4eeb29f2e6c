/*
 * Adapts a one-argument Kotlin function to four static ExamineActivity handlers chosen by kind,
 * casting the argument to what each takes (a HospList, an ExamineBean, an XResult.FAIL or a
 * BottomDialogBuilder) and returning the handler's result.
 */
package com.tortalix.mmcp.module.home.activity;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.ExamineBean;
import com.tortalix.libmmcpcommon.bean.HospList;

import kotlin.jvm.functions.Function1;

/** Function1.invoke(p1) dispatch trampoline. */
public final class ExamineActivityObserverHandler implements Function1 {
    public final int kind;
    public final ExamineActivity host;

    public ExamineActivityObserverHandler(ExamineActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke(Object p1) {
        switch (kind) {
            case 0: return ExamineActivity$observer$1.showSearchDialog(host, (HospList) p1);
            // Kinds 1 and 2 route to the same observer class, splitting an ExamineBean success
            // from an XResult.FAIL failure.
            case 1: return ExamineActivity$observer$2.onExamineSuccess(host, (ExamineBean) p1);
            case 2: return ExamineActivity$observer$2.onExamineFail(host, (XResult.FAIL) p1);
            default: return ExamineActivity.configureSearchDialog(host, (BottomDialogBuilder) p1);
        }
    }
}
