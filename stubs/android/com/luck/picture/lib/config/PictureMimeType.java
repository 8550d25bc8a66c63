// Stand-in for the PictureSelector library (its API as this app calls it), written for this project.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The picker lists images only. */
    public static int ofImage() {
        return 1;
    }
}
