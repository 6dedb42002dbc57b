/*
 * Decodes a drawable resource at reduced resolution and shows it in an ImageView. A first decode
 * reads only the image size, then a power-of-two sample factor is chosen that fits the image
 * within 1024x1024 and any known texture limit, and a second decode produces the bitmap.
 */
package com.mivorio.dev315366.app303088;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class BitmapLoader {
    /**
     * Upper bounds on decoded size; a value of 0 or below means no limit beyond the requested
     * size.
     */
    static int maxTextureWidth;
    static int maxTextureHeight;

    /**
     * Doubles the factor until both sides fit; e.g. 3000x2000 against 1024x1024 tries 1 (3000 too
     * wide), 2 (1500 too wide), then 4 (750x500), and returns 4.
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        final int maxWidth = (BitmapLoader.maxTextureWidth > 0) ? BitmapLoader.maxTextureWidth : reqWidth;
        final int maxHeight = (BitmapLoader.maxTextureHeight > 0) ? BitmapLoader.maxTextureHeight : reqHeight;
        final int maxRefWidth = (reqWidth > maxWidth) ? maxWidth : reqWidth;
        final int maxRefHeight = (reqHeight > maxHeight) ? maxHeight : reqHeight;
        while (height / sampleSize > maxRefHeight || width / sampleSize > maxRefWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static void loadScaledBitmap(final ImageView imageView, final Resources resources, final int resId) {
        if (imageView != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            options.inSampleSize = calculateSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
            // A failed decode leaves the view's current image unchanged.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
