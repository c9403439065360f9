/*
 * Stand-in for com.iceteck.silicompressorr.SiliCompressor of the SiliCompressor image compressor
 * library, which Maven Central does not serve.
 * AlbumActivity uses it to shrink a picked image before the upload: the image is scaled down to
 * fit 816 x 612 pixels, turned upright by its EXIF orientation, and re-encoded as a JPEG file.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SiliCompressor {
    private static final int MAX_LONG_SIDE = 816;
    private static final int MAX_SHORT_SIDE = 612;
    private static final int QUALITY = 80;

    private static SiliCompressor instance;

    /**
     * One compressor serves every caller; it keeps no state of the context.
     */
    public static SiliCompressor with(Context context) {
        if (instance == null)
            instance = new SiliCompressor();
        return instance;
    }

    /**
     * Writes the compressed copy of the image at imagePath into the destination directory and
     * returns its path. An image that cannot be decoded or written is left as it is, and its own
     * path is returned.
     */
    public String compress(String imagePath, File destination) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return imagePath;

        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        float scale = Math.min(1f, Math.min((float) MAX_LONG_SIDE / longSide, (float) MAX_SHORT_SIDE / shortSide));

        // Decodes at the largest power-of-two reduction that still leaves at least the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= longSide * scale)
            options.inSampleSize *= 2;
        Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
        if (decoded == null)
            return imagePath;

        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
        matrix.postRotate(readRotation(imagePath));
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        if (!destination.exists())
            destination.mkdirs();
        File out = new File(destination, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream))
                return imagePath;
        } catch (IOException e) {
            return imagePath;
        }
        return out.getAbsolutePath();
    }

    private int readRotation(String imagePath) {
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (IOException e) {
            // No readable EXIF data: the image stays as it is.
        }
        return 0;
    }
}
