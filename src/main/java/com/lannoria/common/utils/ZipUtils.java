/*
 * Streams a zip file's entries into a folder, creating folders as needed and copying each file's
 * bytes through one 8 KB buffer.
 */
package com.lannoria.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip, folders included, into outDir.
     */
    public static void unZip(File zip, String outDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can sit in a folder that has no entry of its own, so its parent is
                // made first.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                int count;
                // read returns -1 at the end of the current entry, not the whole zip, so each file
                // gets only its own bytes.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
            }
        } finally {
            // Closes the zip stream even when reading or writing throws.
            in.close();
        }
    }
}
