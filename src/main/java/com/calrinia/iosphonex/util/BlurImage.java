package com.calrinia.iosphonex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

/**
 * Blurs a bitmap into an ImageView with Blurry. scale is the size the bitmap is shrunk to before
 * blurring: 0.25 samples every fourth pixel.
 */
public class BlurImage {
    public static void blur(Context context, Bitmap bitmap, float scale, int radius, ImageView imageView) {
        Blurry.with(context)
                .radius(radius)
                .sampling(Math.round(1 / scale))
                .from(bitmap)
                .into(imageView);
    }
}
