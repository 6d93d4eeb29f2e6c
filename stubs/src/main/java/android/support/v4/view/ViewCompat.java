// Stand-in for the support library's ViewCompat (no Jetifier here): the AndroidX statics under the old name.
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
