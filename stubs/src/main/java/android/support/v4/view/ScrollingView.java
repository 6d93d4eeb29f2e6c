// Stand-in for the support library's ScrollingView (no Jetifier here): the AndroidX interface under the old name.
package android.support.v4.view;

public interface ScrollingView extends androidx.core.view.ScrollingView {
}
