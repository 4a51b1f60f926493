/*
 * Puts a decoded photo the right way up by reading the EXIF orientation tag from the same file
 * path and turning it into a Matrix, which one createBitmap call then applies.
 */
package com.telmeLix.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /**
     * Turns a photo upright from the orientation its camera stored in EXIF. Without an
     * orientation, or when the file can't be read, the bitmap is returned as it is.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int orientation;
        try {
            // A file with no orientation tag reads as ORIENTATION_NORMAL, which reaches the
            // default branch below.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // Normal, transposed, transverse and any unknown value all return the same bitmap
            // object, so no copy is made.
            default:
                return bitmap;
        }
        // A 90 or 270 degree turn swaps width and height in the result. Filtering smooths the
        // resampled pixels. The input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
