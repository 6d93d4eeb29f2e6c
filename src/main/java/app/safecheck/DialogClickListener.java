/*
 * Handles the continue button of an environment warning: it closes the dialog and resumes the
 * check chain through the task's stored listener. Codes 0 and 1 behave identically, and the code
 * only tells apart the dialogs that created the listener.
 */
package app.safecheck;

import app.callback.CheckCallback;
import app.emoji.Invoker;

import android.content.DialogInterface;

/**
 * The target is the EnvironmentCheckTask whose warning dialog this button belongs to.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object target;

    public DialogClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any code other than 0 or 1 does nothing, not even dismiss the dialog.
        switch (this.code) {
            case 0: {
                dialogInterface.dismiss();
                // Reads the listener when the button is clicked, so it sees the callback that
                // execute stored; a target of any other type throws ClassCastException.
                CheckCallback callback = ((EnvironmentCheckTask) this.target).listener;
                if (callback != null) {
                    ((Invoker) callback).proceed();
                }
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                CheckCallback callback = ((EnvironmentCheckTask) this.target).listener;
                if (callback != null) {
                    ((Invoker) callback).proceed();
                }
                return;
            }
        }
    }
}
