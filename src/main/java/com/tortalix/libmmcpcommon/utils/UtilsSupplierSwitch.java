/*
 * Adapts a no-argument Kotlin function so that one class can stand for many parameterless bodies.
 * Each instance stores a selector at construction, and every invoke runs the single body that
 * selector names, returning its result as an Object. The bodies include dialog-action defaults in
 * AppUtilsKt and static members of several other classes. No state is shared between instances;
 * the selector is the only field.
 */
package com.tortalix.libmmcpcommon.utils;

import cn.ixsatro.bottomdialog.builder.ButtonsBuilder;

import com.tortalix.libca.CAManager;
import com.tortalix.libca.di.CaFactory;
import com.tortalix.libmmcpapi.api.cache.MMKVCache;
import com.tortalix.libmmcpapi.api.util.ImageHelper;
import com.tortalix.libpush.push.mpush.WebsocketPushService;
import com.tortalix.mmcp.module.home.activity.FaceDetectOrRegisterActivity;
import com.tortalix.mmcp.module.home.activity.GestureVerifyActivity;
import com.tortalix.mmcp.module.home.activity.MainNewActivity;
import com.tortalix.mmcp.module.login.model.LoginViewModel;
import com.tortalix.mmcp.module.wintalk.RealRecognitionActivity$recognitionCallback$1;

import kotlin.jvm.functions.Function0;

// Shared Function0 that dispatches to one of several lambda bodies chosen by selector.
public final class UtilsSupplierSwitch implements Function0 {
    public final int selector;

    public UtilsSupplierSwitch(int selector) {
        this.selector = selector;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector values are positional: cases 0 through 26 are matched explicitly, so
        // renumbering or reordering them changes which body runs for every place that constructs
        // an instance with a given number, and a newly added body needs a number not already in
        // use.
        switch (this.selector) {
            case 0:
                return AppUtilsKt.defaultConfirmAction();
            case 1:
                return AppUtilsKt.defaultCancelAction();
            case 2:
                return AppUtilsKt.defaultDismissAction();
            case 3:
                return AppUtilsKt.defaultPositiveAction();
            case 4:
                return AppUtilsKt.defaultNegativeAction();
            case 5:
                return AppUtilsKt.defaultNeutralAction();
            case 6:
                return AppUtilsKt.defaultShowAction();
            case 7:
                return AppUtilsKt.defaultRetryAction();
            case 8:
                return AppUtilsKt.defaultLaterAction();
            case 9:
                return AppUtilsKt.defaultCloseAction();
            case 10:
                return AppUtilsKt.defaultFinishAction();
            case 11:
                return WebsocketPushService.getMainScope();
            case 12:
                return FaceDetectOrRegisterActivity.createFaceDetector();
            case 13:
                return FaceDetectOrRegisterActivity.createCameraExecutor();
            case 14:
                return GestureVerifyActivity.emptyUnit();
            case 15:
                return MainNewActivity.readLocalWinTalkAddress();
            case 16:
                return LoginViewModel.createVerifyState();
            case 17:
                return LoginViewModel.createCheckVerifyState();
            case 18:
                return LoginViewModel.createResetPwdState();
            case 19:
                return LoginViewModel.createConfigState();
            case 20:
                return LoginViewModel.createServiceTimeState();
            case 21:
                return RealRecognitionActivity$recognitionCallback$1.returnUnit();
            case 22:
                return CAManager.createCaFactory();
            case 23:
                return CaFactory.getInstance();
            case 24:
                return MMKVCache.getDefaultInstance();
            case 25:
                return ButtonsBuilder.b();
            case 26:
                return ImageHelper.defaultFailed();
            // Every value outside 0 to 26, such as 27 or -1, falls through to this branch instead
            // of failing, so a mistyped selector quietly returns ImageHelper.defaultSuccess().
            default:
                return ImageHelper.defaultSuccess();
        }
    }
}
