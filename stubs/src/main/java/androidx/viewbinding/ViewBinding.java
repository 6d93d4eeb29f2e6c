// Stand-in for androidx.viewbinding:viewbinding (Android Gradle plugin library, not on Maven Central).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
