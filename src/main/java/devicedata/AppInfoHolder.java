/*
 * Plain mutable holder pairing an application's info with a level and two flags.
 */
package devicedata;

import android.content.pm.ApplicationInfo;

public final class AppInfoHolder {
    public boolean checked;
    public ApplicationInfo applicationInfo;
    public int level;
    public boolean enabled;
}
