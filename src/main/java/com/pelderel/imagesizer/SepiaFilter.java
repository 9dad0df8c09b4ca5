package com.pelderel.imagesizer;

import java.awt.image.RGBImageFilter;

/**
 * Image filter that turns each pixel into a sepia tone, for the "Antique" look.
 */
public class SepiaFilter extends RGBImageFilter {

    public SepiaFilter() {
        // The result depends only on the colour, so a colour table can be filtered directly.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        // The weighted sums can exceed 255, white giving 255 × 1.351 = 344, so each is capped.
        int sr = Math.min(255, (int) (r * .393 + g * .769 + b * .189));
        int sg = Math.min(255, (int) (r * .349 + g * .686 + b * .168));
        int sb = Math.min(255, (int) (r * .272 + g * .534 + b * .131));
        // Alpha is kept unchanged.
        return (rgb & 0xff000000) | (sr << 16) | (sg << 8) | sb;
    }
}
