// Replaces androidx.viewbinding (Google Maven only, not on Maven Central): the generated bindings' interface.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
