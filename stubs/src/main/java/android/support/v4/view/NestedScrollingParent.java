// Stand-in for the support library's NestedScrollingParent (no Jetifier here): the AndroidX interface under the old name.
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
