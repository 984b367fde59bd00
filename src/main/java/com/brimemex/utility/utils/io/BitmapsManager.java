package com.brimemex.utility.utils.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

/**
 * Decodes bitmaps from files and bytes, sampled down to a requested size.
 */
public class BitmapsManager {

    /**
     * Returns null for null or undecodable bytes.
     */
    public static Bitmap getImage(byte[] image) {
        if (image == null)
            return null;
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static Bitmap decodeScaledSampleBitmap(Resources resources, Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A NinePatchDrawable when the bitmap carries a nine-patch chunk, else a BitmapDrawable.
     */
    public static Drawable getNinePatchDrawable(Resources resources, Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk))
            return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Sampled to the screen size.
     */
    public static BitmapDrawable decodeSampledBitmapDrawable(Resources resources, String path) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return new BitmapDrawable(resources, decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels));
    }

    public static BitmapDrawable decodeSampledBitmapDrawableInDp(Resources resources, String path, int maxSizeInDp) {
        int maxSize = Math.round(maxSizeInDp * resources.getDisplayMetrics().density);
        return new BitmapDrawable(resources, decodeSampledBitmap(path, maxSize, maxSize));
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the
     * requested size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
