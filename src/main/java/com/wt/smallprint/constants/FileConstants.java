/*
 * Builds the path of a "Jigsaw" folder under the device's shared public Pictures directory.
 */
package com.wt.smallprint.constants;

import android.os.Environment;

public class FileConstants {

    public static final String JIGSAW_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Jigsaw";

}
