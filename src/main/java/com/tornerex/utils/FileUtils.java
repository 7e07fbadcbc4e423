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

    /**
     * The stored sign-in of the one-tap login (file "autofill_credentials": first name, then
     * secret, one a line), or null when there is none.
     */
    public static String[] readAutofillCredentials() {
        File file = new File(getFilePath("autofill_credentials"));
        if (!file.exists()) {
            return null;
        }
        try {
            java.util.List<String> lines = java.nio.file.Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8);
            return lines.size() < 2 ? null : new String[]{lines.get(0), lines.get(1)};
        } catch (java.io.IOException e) {
            AnalyticsUtil.logException(e);
            return null;
        }
    }

    /**
     * The stored sign-in is forgotten.
     */
    public static void clearUserData() {
        new File(getFilePath("autofill_credentials")).delete();
    }

    /**
     * The files of the app's cache folder are deleted.
     */
    public static void clearCache() {
        File[] files = THApplication.getAppContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
