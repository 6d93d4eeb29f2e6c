// Stand-in for PictureSelector's gallery builder: there is no picker UI, so a selection always ends cancelled.
package com.luck.picture.lib.basic;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    boolean previewImage = true;
    int maxSelectNum = 9;
    ImageEngine imageEngine;

    PictureSelectionModel(PictureSelector selector) { this.selector = selector; }

    public PictureSelectionModel isPreviewImage(boolean preview) { previewImage = preview; return this; }

    public PictureSelectionModel setMaxSelectNum(int max) { maxSelectNum = max; return this; }

    public PictureSelectionModel setImageEngine(ImageEngine engine) { imageEngine = engine; return this; }

    /**
     * onCancel runs before forResult returns; the library reports only after its picker screen
     * closes.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) { listener.onCancel(); }
}
