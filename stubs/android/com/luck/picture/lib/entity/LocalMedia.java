// Stand-in for the PictureSelector library (its API as this app calls it), written for this project.
package com.luck.picture.lib.entity;

/**
 * One picked image. The picker does not compress, so getCompressPath() is null.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return null;
    }
}
