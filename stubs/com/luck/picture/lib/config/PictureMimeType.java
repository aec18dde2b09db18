package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x's PictureMimeType (not served): pictures only. */
public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
