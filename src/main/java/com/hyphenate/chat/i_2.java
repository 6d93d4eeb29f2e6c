/*
 * Runnable that stores four untyped slots and a kind, then casts them back in run() to replay one
 * of twelve branches. Kinds 0 to 2 go to the chat, group and push managers, and kinds 3 to 6 go to
 * the toast and speech-dialog helpers. Kind 7 tears down a camera session and chains two futures,
 * and kinds 8 to 10 forward capture-callback events. Any other kind releases a TextureViewImpl
 * surface. Two constructors fix kind themselves, and two take it as an argument, so the caller
 * must pair kind with matching slot types.
 */
package com.hyphenate.chat;

import app.future.m_2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libbase.base.view.ToastManager;
import com.tortalix.libjsbridge.activity.scan.ScanSessionCallback;
import com.tortalix.libjsbridge.bean.SpeechCommand;
import com.tortalix.libjsbridge.view.SimpleSpeechDialog;
import com.tortalix.libjsbridge.view.SpeechComponentsDialog;

import f1.d0_2;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import camera.a0_2;
import camera.f1_2;
import camera.n_2;

import o8.a_2;

import s.a1_2;
import s.n1_2;
import s.r1_2;

import u0.u_2;

import camera.api.m0_2;

import y0.l_2;

public final class i_2 implements Runnable {
    // Selects which deferred call run() performs
    public final int kind;
    /**
     * A slot filled with the wrong type for its kind fails with ClassCastException only when run()
     * reaches the cast.
     */
    public final Object target;
    public final Object value;
    public final Object key;
    public final Object options;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                EMChatManager.i((EMChatManager) this.target, (String) this.key, (EMConversationFilter) this.value, (EMValueCallBack) this.options);
                return;
            case 1:
                // Case 1 reads options before key and value, which matches the group-manager
                // constructor that stores the callback in options.
                EMGroupManager.b((EMGroupManager) this.target, (EMValueCallBack) this.options, (String) this.key, (String) this.value);
                return;
            case 2:
                EMPushManager.a((EMPushManager) this.target, (String) this.key, (String) this.value, (EMCallBack) this.options);
                return;
            case 3:
                ToastManager.showPermissionTipDialog((BaseActivity) this.target, (Function1) this.value, (String) this.key, (String) this.options);
                return;
            case 4:
                SimpleSpeechDialog.notifyRecognizeComplete((SimpleSpeechDialog) this.target, (SpeechCommand) this.value, (String) this.key, (String) this.options);
                return;
            case 5:
                // Unlike case 6, here target holds the SpeechCommand and value holds the dialog.
                SpeechComponentsDialog.showSpeechCommandResult((SpeechCommand) this.target, (SpeechComponentsDialog) this.value, (String) this.key, (Function2) this.options);
                return;
            case 6:
                SpeechComponentsDialog.onRecognitionResult((SpeechComponentsDialog) this.target, (SpeechCommand) this.value, (String) this.key, (String) this.options);
                return;
            case 7:
                // Key holds an f1_2 session rather than a String, so this kind needs the
                // constructor that takes key as an Object.
                a0_2 owner = (a0_2) this.target;
                f1_2 session = (f1_2) this.key;
                m0_2 source = (n1_2) this.value;
                d0_2 listener = (d0_2) this.options;
                // The session leaves owner.s_3 before owner.B(session) produces the first future,
                // and source.a() runs before source.e is wrapped by m_2.f into the second future.
                owner.s_3.remove(session);
                a_2 releaseFuture = owner.B(session);
                source.a();
                // Notify the listener once both futures have finished
                m_2.i((List) Arrays.asList(new a_2[]{releaseFuture, m_2.f(source.e)})).a(listener, e7.k_2.a());
                return;
            case 8:
                // Cases 8 to 10 rebuild the three arguments of one capture event and forward them
                // unchanged to the callback held in n_2.b, which must be a
                // CameraCaptureSession.CaptureCallback.
                n_2 captureCallbackHolder = (n_2) this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.key;
                CaptureRequest captureRequest = (CaptureRequest) this.value;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) this.options;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder.b).onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
                return;
            case 9:
                n_2 captureCallbackHolder2 = (n_2) this.target;
                CameraCaptureSession cameraCaptureSession2 = (CameraCaptureSession) this.key;
                CaptureRequest captureRequest2 = (CaptureRequest) this.value;
                CaptureResult captureResult = (CaptureResult) this.options;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder2.b).onCaptureProgressed(cameraCaptureSession2, captureRequest2, captureResult);
                return;
            case 10:
                n_2 captureCallbackHolder3 = (n_2) this.target;
                CameraCaptureSession cameraCaptureSession3 = (CameraCaptureSession) this.key;
                CaptureRequest captureRequest3 = (CaptureRequest) this.value;
                CaptureFailure captureFailure = (CaptureFailure) this.options;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder3.b).onCaptureFailed(cameraCaptureSession3, captureRequest3, captureFailure);
                return;
            default:
                // The default branch covers every kind above 10 and any negative kind.
                u_2 textureViewImpl = (u_2) this.target;
                Surface surface = (Surface) this.key;
                l_2 surfaceStateCallback = (l_2) this.value;
                r1_2 surfaceSessionHolder = (r1_2) this.options;
                a1_2.c(3, "TextureViewImpl");
                // The scan session is cleared right after closeSession(), so a second run sees
                // null and does not close it again.
                ScanSessionCallback scanSessionCallback = textureViewImpl.l;
                if (scanSessionCallback != null) {
                    scanSessionCallback.closeSession();
                    textureViewImpl.l = null;
                }
                surface.release();
                // g and h are cleared only if they still hold the exact objects captured here, so
                // a newer callback or holder installed in the meantime stays in place.
                if (textureViewImpl.g == surfaceStateCallback) {
                    textureViewImpl.g = null;
                }
                if (textureViewImpl.h == surfaceSessionHolder) {
                    textureViewImpl.h = null;
                    return;
                }
                return;
        }
    }

    /**
     * Cases 0 to 6 all cast key back to String.
     */
    public i_2(int kind, String key, Object target, Object value, Object options) {
        // Key is declared as a String here, so this form only suits kinds whose branch casts key
        // to String.
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.key = key;
        this.options = options;
    }

    /**
     * Fixes kind to 1; the callback goes into options and the two strings go into key and value,
     * the order that case 1 reads them in.
     */
    public i_2(EMGroupManager eMGroupManager, EMValueCallBack eMValueCallBack, String str, String str2) {
        this.kind = 1;
        this.target = eMGroupManager;
        this.options = eMValueCallBack;
        this.key = str;
        this.value = str2;
    }

    /**
     * Fixes kind to 6 with the layout case 6 expects: the dialog in target and the command in
     * value.
     */
    public i_2(SpeechComponentsDialog speechComponentsDialog, SpeechCommand speechCommand, String str, String str2) {
        this.kind = 6;
        this.key = str;
        this.target = speechComponentsDialog;
        this.value = speechCommand;
        this.options = str2;
    }

    /**
     * Takes key as any Object, for kinds 7 and up. Kind comes last here but first in the
     * String-key constructor, so the argument order differs between the two.
     */
    public i_2(Object target, Object key, Object value, Object options, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.value = value;
        this.options = options;
    }
}
