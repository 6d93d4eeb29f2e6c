// Stand-in for the support library's FragmentManager (no Jetifier here), named by SmartRefresh's header.
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    public abstract List<Object> getFragments();
}
