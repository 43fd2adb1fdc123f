/*
 * Copies a stream or a raw resource into a file.
 */
package com.mitabex.rcfpv.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtil {

    public static boolean copyFilesFromRaw(Context context, int rawId, String fileName, String folder) {
        // The mkdirs result is ignored; if the folder cannot be made, copy throws and false is
        // returned.
        new File(folder).mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // Replaces any existing file; an unknown rawId throws Resources.NotFoundException,
            // which is not caught here.
            copy(in, new File(folder, fileName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes only the output stream; the caller owns and closes in.
     */
    public static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
