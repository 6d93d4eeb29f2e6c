// Stand-in for PictureSelector (photo picker / camera capture): no picker UI or camera here.
package com.luck.picture.lib.basic;

import android.app.Activity;

public final class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) { this.activity = activity; }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity); }

    public PictureSelectionCameraModel openCamera(int chooseMode) { return new PictureSelectionCameraModel(this); }

    public PictureSelectionModel openGallery(int chooseMode) { return new PictureSelectionModel(this); }
}
