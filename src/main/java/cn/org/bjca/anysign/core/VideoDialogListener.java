/*
 * Video dialog listener that hides the given layout when a recording is saved; re-recording does
 * nothing, and the stored API reference is never read.
 */
package cn.org.bjca.anysign.core;

import android.view.View;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.plugin.video.BJCAVideoDialogLinstener;

final class VideoDialogListener implements BJCAVideoDialogLinstener {
    private BJCAAnySignAbsSingleInputApi api;
    private RelativeLayout layout;

    public VideoDialogListener(BJCAAnySignAbsSingleInputApi api, RelativeLayout layout) {
        this.api = api;
        this.layout = layout;
    }

    @Override
    public void onSave() {
        // GONE removes the layout from the layout pass as well as hiding it.
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onRerecording() {

    }

}
