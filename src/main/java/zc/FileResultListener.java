/*
 * Single-method callback through which a File result is handed to the implementer.
 */
package zc;

import java.io.File;

public interface FileResultListener {
    void onResult(File file);
}
