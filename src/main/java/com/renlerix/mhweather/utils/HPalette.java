/*
 * Extracts colours from a bitmap with the AndroidX Palette library and reports one light swatch
 * and one dark swatch through two callbacks. Generation runs asynchronously with at most 10
 * colours. When it finishes, lightCall is called first and darkCall second, once each. A null
 * bitmap returns at once, and neither callback is called. Either callback can receive null when
 * the image yields none of its candidate swatches and no dominant swatch.
 */
package com.renlerix.mhweather.utils;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.renlerix.mhweather.base.utils.DCall;

public class HPalette {
    public static void getBitmapPalette(Bitmap bitmap, DCall<Palette.Swatch> lightCall, DCall<Palette.Swatch> darkCall) {
        if (bitmap == null) return;
        // Capping the palette at 10 colours limits how many swatches can be found. Fewer swatches
        // make it more likely that the chains below fall through to dominant.
        Palette.from(bitmap)
                .maximumColorCount(10)
                .generate(palette -> {
                    Palette.Swatch dominant = palette.getDominantSwatch();
                    Palette.Swatch vibrant = palette.getVibrantSwatch();
                    Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
                    Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
                    Palette.Swatch muted = palette.getMutedSwatch();
                    Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                    Palette.Swatch lightMuted = palette.getLightMutedSwatch();

                    // lightCall prefers light swatches: light vibrant, light muted, vibrant, then
                    // dominant, which may itself be null.
                    if (lightVibrant != null) {
                        lightCall.back(lightVibrant);
                    } else if (lightMuted != null) {
                        lightCall.back(lightMuted);
                    } else if (vibrant != null) {
                        lightCall.back(vibrant);
                    } else {
                        lightCall.back(dominant);
                    }

                    // darkCall does the same with dark vibrant, dark muted, muted, then dominant.
                    if (darkVibrant != null) {
                        darkCall.back(darkVibrant);
                    } else if (darkMuted != null) {
                        darkCall.back(darkMuted);
                    } else if (muted != null) {
                        darkCall.back(muted);
                    } else {
                        darkCall.back(dominant);
                    }
                });
    }
}
