package com.tornerex.utils;

import com.tornerex.THApplication;

import java.io.File;

/**
 * Files the app keeps in its private files folder.
 */
public class FileUtils {

    /**
     * The absolute path of a path relative to the app's files folder.
     */
    public static String getFilePath(String relativePath) {
        return new File(THApplication.getAppContext().getFilesDir(), relativePath).getAbsolutePath();
    }
}
