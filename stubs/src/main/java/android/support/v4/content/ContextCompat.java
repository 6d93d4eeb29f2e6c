// Stand-in for the support library's ContextCompat (no Jetifier here): the AndroidX statics under the old name.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
