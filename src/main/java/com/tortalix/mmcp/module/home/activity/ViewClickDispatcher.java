/*
 * Routes a click to one of ten actions chosen by kind, each casting the untyped target to what it
 * needs: an activity for static handlers, an ActivityDispatchAction given the view, or a Function0
 * called with no arguments.
 */
package com.tortalix.mmcp.module.home.activity;

import android.view.View;

import com.tortalix.libjsbridge.util.ActivityDispatchAction;

import kotlin.jvm.functions.Function0;

/** View.OnClickListener dispatch trampoline. */
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * Held as Object, so its class must match kind or the cast throws ClassCastException.
     */
    public final Object target;

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: AppDetailActivity.onPlayClick((AppDetailActivity) target, view); break;
            case 1: FacePhotoViewActivity.onModifyFaceClick((FacePhotoViewActivity) target, view); break;
            case 2: GestureVerifyActivity.showSwitchLoginDialog((GestureVerifyActivity) target, view); break;
            case 3: ((ActivityDispatchAction) target).invoke(view); break;
            case 4: ((ActivityDispatchAction) target).invoke(view); break;
            case 5: MyTabSortActivity.onDoneClick((MyTabSortActivity) target, view); break;
            case 6: ProfileActivity.onAvatarClick((ProfileActivity) target, view); break;
            // Only this case checks for null; a null target makes the click do nothing, and the
            // view is not passed on.
            case 7: if (target != null) ((Function0) target).invoke(); break;
            case 8: ProfileEditActivity.onSubmitClicked((ProfileEditActivity) target, view); break;
            default: ((ActivityDispatchAction) target).invoke(view); break;
        }
    }
}
