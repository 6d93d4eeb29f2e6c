/*
 * Single-method callback that is handed a d_2 load callback.
 */
package app.emoji;

import com.bumptech.glide.d_2;

public interface ResultCallback {
    void onResult(d_2 loadCallback);
}
