/*
 * Decodes, rotates and saves bitmaps as JPEG.
 */
package com.mitabex.rcfpv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Reads an image file, at half its size when shrink is set. */
    public static Bitmap getImage(String path, boolean shrink) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 2 halves each side, so 4000x3000 decodes at 2000x1500; decodeFile returns null for an
        // unreadable file.
        options.inSampleSize = shrink ? 2 : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotates about the origin, and createBitmap places the result in its bounds; 90 degrees
        // swaps width and height. Filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90; returns compress's own result, and the file is created or emptied even
            // when that is false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
