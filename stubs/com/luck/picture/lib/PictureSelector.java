package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): the pick goes to Android's
 * own picker and camera (PictureSelectionModel), and obtainMultipleResult turns what they return
 * into LocalMedia whose compressPath is a compressed JPEG copy in the app's files.
 */
public final class PictureSelector {

    private static final int MAX_SIDE = 1920;
    private static Context context;
    static int maxResults = Integer.MAX_VALUE;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        context = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored here, so the pick is always of pictures, whereas PictureSelector 2.x
     * uses it to choose pictures, videos, audio or all.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** The picked pictures (the picker's uris, or the camera's "data" picture), at most the maximum asked for. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        // Unlike the library, which returns the LocalMedia list carried in the result intent's
        // extras, this decodes the returned uris or camera bitmap and writes JPEG copies on the
        // calling thread, giving an empty list before any create call.
        if (data == null || context == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() < maxResults) {
                add(result, decode(uri));
            }
        }
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (shot instanceof Bitmap) {
            add(result, (Bitmap) shot);
        }
        return result;
    }

    /** Decodes the picture, halved until its longer side is at most MAX_SIDE. */
    private static Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            Log.e("PictureSelector", "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private static void add(List<LocalMedia> result, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "PictureSelector");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + result.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e("PictureSelector", "cannot write " + file + ": " + e);
            return;
        }
        LocalMedia media = new LocalMedia();
        media.setCompressPath(file.getPath());
        result.add(media);
    }
}
