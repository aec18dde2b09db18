package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector 2.x's LocalMedia (not served): a picked picture's compressed copy. */
public class LocalMedia {

    private String compressPath;

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
