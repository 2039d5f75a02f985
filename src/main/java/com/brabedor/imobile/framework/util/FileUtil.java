/*
 * Builds the app's folder paths under external storage once, when the class loads.
 */
package com.brabedor.imobile.framework.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件路径
 */
public class FileUtil {

    public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "znaer" + File.separator;

    /**
     * Unlike FILE_ROOT, this path has no trailing separator.
     */
    public static final String DATABASE_FOLDER_PATH = FILE_ROOT + "database";
}
