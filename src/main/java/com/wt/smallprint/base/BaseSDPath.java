package com.wt.smallprint.base;

import android.os.Environment;

/**
 * Where the app keeps its files on shared storage.
 */
public class BaseSDPath {

    /** the app's folder, ending in "/" */
    public static final String BASE_FILE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/SmallPrint/";
}
