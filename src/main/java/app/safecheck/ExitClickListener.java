/*
 * Ends the process with exit status 0 when any dialog button using it is clicked. The code only
 * tells apart the dialogs that created each instance, and all four branches do the same thing.
 */
package app.safecheck;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final int code;

    public ExitClickListener(int i) {
        this.code = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.code) {
            case 0:
                // System.exit stops the JVM, so the following return never runs.
                System.exit(0);
                return;
            case 1:
                System.exit(0);
                return;
            case 2:
                System.exit(0);
                return;
            default:
                System.exit(0);
                return;
        }
    }
}
