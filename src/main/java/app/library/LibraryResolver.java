/*
 * Contract that turns a package name into a LoadResult, using the given Context and LibraryLoader.
 */
package app.library;

import android.content.Context;

public interface LibraryResolver {
    LoadResult resolve(Context context, String packageName, LibraryLoader loader);
}
