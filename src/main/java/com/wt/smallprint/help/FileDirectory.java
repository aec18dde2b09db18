package com.wt.smallprint.help;

import android.content.Context;
import android.content.res.AssetManager;

import com.wt.weiutils.HHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** The folders the document converters work in, and the renderer's files copied out of the assets. */
public class FileDirectory {

    /** The app's folder for converted pages. */
    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /**
     * The path of assetDir/libFileName copied into the app's files (copied once); null when the
     * assets hold no such file.
     */
    public static String checkLibFile(Context context, String assetDir, String libFileName) {
        File file = copyAsset(context, assetDir, libFileName);
        return file == null ? null : file.getAbsolutePath();
    }

    /** The paths of the font files in the assets' docs_ttf folder, copied into the app's files. */
    public static String[] getFronts(Context context) {
        ArrayList<String> fonts = new ArrayList<>();
        try {
            String[] names = context.getAssets().list("docs_ttf");
            for (String name : names == null ? new String[0] : names) {
                String lower = name.toLowerCase();
                File file = lower.endsWith(".ttf") || lower.endsWith(".ttc") || lower.endsWith(".otf")
                        ? copyAsset(context, "docs_ttf", name) : null;
                if (file != null) {
                    fonts.add(file.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            HHLog.e("FileDirectory", "fonts: " + e);
        }
        return fonts.toArray(new String[0]);
    }

    private static File copyAsset(Context context, String assetDir, String name) {
        File file = new File(new File(context.getFilesDir(), assetDir), name);
        if (file.isFile()) {
            return file;
        }
        file.getParentFile().mkdirs();
        AssetManager assets = context.getAssets();
        try (InputStream in = assets.open(assetDir + "/" + name); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
