// Stand-in for ZlwAudioRecorder's FileUtils: the folder check the recorder makes before writing.
package com.zlw.main.recorderlib.utils;

import java.io.File;

public final class FileUtils {
  public static boolean createOrExistsDir(String path) {
    if (path == null || path.isEmpty()) return false;
    File dir = new File(path);
    return dir.exists() ? dir.isDirectory() : dir.mkdirs();
  }
}
