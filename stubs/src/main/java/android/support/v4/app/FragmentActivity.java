// Stand-in for the support library's FragmentActivity (no Jetifier here), so SmartRefresh's header can test for it; AndroidX activities are not one.
package android.support.v4.app;

public abstract class FragmentActivity extends android.app.Activity {
    public abstract FragmentManager getSupportFragmentManager();
}
