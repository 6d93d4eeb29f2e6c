package app.safecheck;

import app.callback.CheckCallback;
import app.dispatch.Dispatcher;
import app.emoji.Invoker;

import android.content.DialogInterface;

import i.e0_2;
import i.w;

import java.lang.ref.WeakReference;

/**
 * The meaning of target depends on code. For codes 0 and 1 it is an EnvironmentCheckTask, for code
 * 2 a WeakReference, and for others an e0_2.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object target;

    /**
     * The weak reference keeps an open dialog from holding its owner in memory.
     */
    public DialogClickListener(w owner) {
        this.code = 2;
        this.target = new WeakReference<>(owner);
    }

    public DialogClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.code) {
            case 0: {
                // The dialog is dismissed first, then the check chain resumes. Without a callback
                // it simply closes.
                dialogInterface.dismiss();
                CheckCallback callback = ((EnvironmentCheckTask) this.target).listener;
                if (callback != null) {
                    ((Invoker) ((Dispatcher) callback).target).proceed();
                }
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                CheckCallback callback = ((EnvironmentCheckTask) this.target).listener;
                if (callback != null) {
                    ((Invoker) ((Dispatcher) callback).target).proceed();
                }
                return;
            }
            case 2: {
                WeakReference weakReference = (WeakReference) this.target;
                // Nothing happens if the owner has already been collected.
                if (weakReference.get() != null) {
                    ((w) weakReference.get()).e(true);
                    return;
                }
                return;
            }
            default: {
                w owner = ((e0_2) this.target).e;
                owner.e(true);
                return;
            }
        }
    }
}
