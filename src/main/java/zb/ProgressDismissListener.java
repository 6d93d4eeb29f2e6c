/*
 * When the dialog it is set on is dismissed, detaches the given ProgressDialog from the edit
 * activity's lifecycle observers.
 */
package zb;

import android.content.DialogInterface;

import com.vachel.editor.PictureEditActivity;
import com.vachel.editor.ui.widget.ProgressDialog;

public final class ProgressDismissListener implements DialogInterface.OnDismissListener {

    public final ProgressDialog progressDialog;
    public final PictureEditActivity editActivity;

    public ProgressDismissListener(ProgressDialog progressDialog, PictureEditActivity editActivity) {
        this.progressDialog = progressDialog;
        this.editActivity = editActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without this the activity's Lifecycle keeps the dialog registered and goes on delivering
        // events to it.
        editActivity.getLifecycle().removeObserver(progressDialog);
    }
}
