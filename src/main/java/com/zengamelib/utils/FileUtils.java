/*
 * Recursive folder emptying that stops at the first failure with an IOException, so a folder may
 * be left part-emptied.
 */
package com.zengamelib.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Empties a folder, its files and sub-folders; the folder itself stays.
     */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("not a directory: " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub-folders are emptied first because File.delete fails on a non-empty folder.
                cleanDirectory(file);
            }
            if (!file.delete()) {
                throw new IOException("can't delete " + file);
            }
        }
    }
}
