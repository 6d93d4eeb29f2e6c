// Stand-in for PictureSelector's SelectMimeType: the media-type choice the app passes.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static int ofImage() { return 1; }
}
