/*
 * Wraps one int value, a kind code and a target object in a Runnable so the call can be posted
 * elsewhere and run later. The kind decides how the target is cast and which of its methods gets
 * the value. The list constructor fixes the kind at 0 and takes a snapshot of listeners for a
 * success or failure report.
 */
package app.emoji;

import androidx.core.content.res.n_2;

import com.google.android.material.datepicker.u_2;
import com.google.android.material.navigation.NavigationBarItemView;

import java.util.ArrayList;
import java.util.List;

import fonts.FontRequestHolder;
import selection.SelectionController;

public final class DispatchRunnable implements Runnable {
    /**
     * Receiver of the dispatch; its runtime type must match the kind, or run throws
     * ClassCastException.
     */
    public final Object callbacksCopy;
    /**
     * Despite its name, this is the dispatch kind: 0 notifies listeners, 1 to 3 go to specific
     * targets, and any other value reaches the font callback.
     */
    public final int metadataLoadResult;
    public final int state;

    public DispatchRunnable(int value, int kind, Object target) {
        this.metadataLoadResult = kind;
        this.callbacksCopy = target;
        this.state = value;
    }

    @Override
    public final void run() {
        int itemCount = this.metadataLoadResult;
        int value = this.state;
        Object obj = this.callbacksCopy;
        switch (itemCount) {
            case 0:
                ArrayList arrayList = (ArrayList) obj;
                int size = arrayList.size();
                int i = 0;
                // State 1 (loaded) reports success to every listener; any other value reports
                // failure to all of them.
                if (value == 1) {
                    while (i < size) {
                        ((Listener) arrayList.get(i)).onSuccess();
                        i++;
                    }
                } else {
                    while (i < size) {
                        ((Listener) arrayList.get(i)).onFailure();
                        i++;
                    }
                }
                break;
            case 1:
                ((u_2) obj).l.smoothScrollToPosition(value);
                break;
            case 2:
                int[] iArr = NavigationBarItemView.I;
                ((NavigationBarItemView) obj).i(value);
                break;
            case 3:
                ((SelectionController) obj).select(value);
                break;
            default:
                // Any kind other than 0 to 3 lands here; when the holder has no font callback, the
                // value is dropped without error.
                n_2 fontCallback = ((FontRequestHolder) obj).fontCallback;
                if (fontCallback != null) {
                    fontCallback.b(value);
                }
                break;
        }
    }

    public DispatchRunnable(List list, int state, Throwable throwable) {
        this.metadataLoadResult = 0;
        androidx.core.util.c.e(list, "initCallbacks cannot be null");
        // Because the list is copied, listeners added to or removed from the caller's list after
        // construction change nothing here.
        this.callbacksCopy = new ArrayList(list);
        this.state = state;
    }
}
