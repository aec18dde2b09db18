package com.wt.weiutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import com.wt.weiutils.HHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** The folder the app keeps its pictures in. */
    public static String getImagePath(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The whole content of a scroll view, scrolled or not, on white; at least minHeight tall.
     */
    public static Bitmap shotScrollView(ScrollView scrollView, int minHeight) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(Math.max(1, height), minHeight),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, scrollView.getScrollY());
        scrollView.draw(canvas);
        return bitmap;
    }

    /** Saves the bitmap as a JPEG under the image folder; returns its path. */
    public static String saveImg(Bitmap bitmap, String fileName, Context context) {
        return save(bitmap, new File(getImagePath(context), fileName));
    }

    /** Saves the bitmap as a JPEG in the app's cache; returns its path. */
    public static String saveCacheImg(Bitmap bitmap, String fileName, Context context) {
        return save(bitmap, new File(context.getCacheDir(), fileName));
    }

    /** Saves the bitmap as a JPEG in the given file; returns its path. */
    public static String save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            HHLog.e("BitmapUtil", "save " + file + ": " + e);
        }
        return file.getAbsolutePath();
    }
}
