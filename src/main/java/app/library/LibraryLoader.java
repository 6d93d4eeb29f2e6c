/*
 * Contract for finding and loading a library by name in an Android Context, with both calls
 * returning an int.
 */
package app.library;

import android.content.Context;

public interface LibraryLoader {
    int findLibrary(Context context, String libName);

    int loadLibrary(Context context, String libName, boolean isLocalLibrary);
}
