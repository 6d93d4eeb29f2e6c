// Stand-in for the support library's NestedScrollingChild (no Jetifier here): the AndroidX interface under the old name.
package android.support.v4.view;

public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
