// Stand-in for PictureSelector's camera builder: there is no camera, so a capture always ends cancelled.
package com.luck.picture.lib.basic;

import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionCameraModel {
    private final PictureSelector selector;
    String outputCameraDir;
    CropFileEngine cropEngine;

    PictureSelectionCameraModel(PictureSelector selector) { this.selector = selector; }

    public PictureSelectionCameraModel setOutputCameraDir(String dir) { outputCameraDir = dir; return this; }

    public PictureSelectionCameraModel setCropEngine(CropFileEngine engine) { cropEngine = engine; return this; }

    /**
     * onCancel runs before forResult returns; the library reports only after its camera screen
     * closes.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) { listener.onCancel(); }
}
