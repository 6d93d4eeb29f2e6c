/*
 * Caches one directory path per media type in a static map shared by every caller. getDir reads
 * the map and, on a miss, runs initDirs and reads again. initDirs fills only the missing entries
 * for types 1, 2 and 3, so a stored path is never replaced. It prefers the app's external
 * directory for that media and falls back to the internal cache directory.
 */
package za;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import e7.ActivityUtils;

import java.io.File;
import java.util.HashMap;

public abstract class MediaCacheDirs {
    public final static HashMap<Integer, String> dirCache = new HashMap<>();

    public static String getDir(int mediaType, Context context) {
        String dir = dirCache.get(mediaType);
        // The value can still be null after this: initDirs returns early for an invalid Activity,
        // and a mediaType other than 1, 2 or 3 is never filled.
        if (dir == null) {
            initDirs(context);
            dir = dirCache.get(mediaType);
        }
        return dir;
    }


    // 1: 图片, 2: 视频, 3: 音频
    public static void initDirs(Context context) {
        boolean initDirs = true;
        // Activity is itself a ContextWrapper, so it is tested first. For other wrappers only the
        // direct base context is unwrapped, one level deep.
        if (context instanceof Activity) {
            final boolean success = ActivityUtils.isInvalid((Activity) context);
            initDirs = !success;
        } else if (context instanceof ContextWrapper) {
            final Context temp = ((ContextWrapper) context).getBaseContext();
            if (temp instanceof Activity) {
                final boolean success = ActivityUtils.isInvalid((Activity) temp);
                initDirs = !success;
            }
        }
        if (!initDirs) return;

        if (dirCache.get(1) == null) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // A null result and a directory that does not exist both fall back to the cache
            // directory.
            if (file == null || !file.exists()) {
                file = context.getCacheDir();
            }

            dirCache.put(1, file.getPath());
        }

        if (dirCache.get(2) == null) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (file == null || !file.exists()) {
                file = context.getCacheDir();
            }

            dirCache.put(2, file.getPath());
        }

        if (dirCache.get(3) == null) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (file == null || !file.exists()) {
                file = context.getCacheDir();
            }
            dirCache.put(3, file.getPath());
        }
    }

}
