/*
 * Function2 that multiplexes six two-argument callbacks across speech dialogs, view models, the
 * app object and a flow collector. Kind chooses the static method, target becomes its first
 * argument, and both invoke arguments are cast to the types that method expects.
 * Recording-finished callbacks for both dialogs take a Float and a File, download progress takes a
 * Long and a String, and the app-level case takes a SpeechCmd with a BaseActivity. A wrong target
 * or argument type surfaces only as a ClassCastException when invoke runs.
 */
package com.tortalix.libjsbridge.view;

import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libjsbridge.bean.SpeechCmd;
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel;
import com.tortalix.mmcp.app.App;
import com.tortalix.mmcp.module.login.model.LoginViewModel;

import java.io.File;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.flow.internal.SafeCollector_commonKt;

public final class SpeechFunction2Dispatcher implements Function2 {
    public final int kind;
    public final Object target;

    public SpeechFunction2Dispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return SimpleSpeechDialog.onPhoneRecordingFinished((SimpleSpeechDialog) this.target, (Float) first, (File) second);
            case 1:
                return SpeechComponentsDialog.onRecordComplete((SpeechComponentsDialog) this.target, (Float) first, (File) second);
            case 2:
                return IViewModel.forwardDownloadProcess((IViewModel) this.target, (Long) first, (String) second);
            case 3:
                return LoginViewModel.onChallengePinResult((LoginViewModel) this.target, (Boolean) first, (String) second);
            case 4:
                return SafeCollector_commonKt.a((SafeCollector) this.target, (Integer) first, (CoroutineContext.Element) second);
            // Catches every kind outside 0 to 4, so an unknown kind is treated as the App speech
            // command case.
            default:
                return App.handleSpeechCmd((App) this.target, (SpeechCmd) first, (BaseActivity) second);
        }
    }
}
