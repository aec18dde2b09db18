package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

/**
 * Stand-in for PictureSelector 2.x's PictureSelectionModel (not served). forResult hands the pick
 * to Android's own intents: the picture picker (ACTION_GET_CONTENT, several pictures in MULTIPLE
 * mode; with isCamera the camera is offered beside it) or the camera (ACTION_IMAGE_CAPTURE). The
 * list, preview, crop and compression settings belong to the library's own screens and are kept
 * for nothing: every result is compressed by PictureSelector.obtainMultipleResult.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private boolean isCamera = true;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel minSelectNum(int num) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        maxSelectNum = num;
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel isCamera(boolean show) {
        isCamera = show;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotate) {
        return this;
    }

    public void forResult(int requestCode) {
        boolean multiple = selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1;
        PictureSelector.maxResults = multiple ? maxSelectNum : 1;
        // no EXTRA_OUTPUT: the camera returns its picture in the "data" extra
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!camera) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            intent = isCamera ? Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent}) : pick;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
