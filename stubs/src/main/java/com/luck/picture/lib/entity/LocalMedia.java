// Stand-in for PictureSelector's LocalMedia: a picked file's path.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }
}
