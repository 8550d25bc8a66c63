// Stand-in for the PictureSelector library (its API as this app calls it), written for this project.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code of the picker; the app compares it with the literal 188 too. */
    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
