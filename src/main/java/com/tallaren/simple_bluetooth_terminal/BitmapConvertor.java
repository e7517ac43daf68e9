package com.tallaren.simple_bluetooth_terminal;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the printer's column values. Index 0 is never sent and stays 0. From index
 * 1, the columns follow each other from the left, each as ceil(height / 7) values; every value
 * packs 7 pixels of its column from the top, the top pixel as bit 0 and the lowest as bit 6, a
 * dark pixel as a set bit. A last group short of 7 pixels counts the missing ones as white.
 */
public class BitmapConvertor {

    public static int[] convert(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int groups = (height + 6) / 7;
        int[] values = new int[1 + width * groups];
        int index = 1;
        for (int x = 0; x < width; x++) {
            for (int g = 0; g < groups; g++) {
                int value = 0;
                for (int bit = 0; bit < 7 && g * 7 + bit < height; bit++) {
                    if (isDark(bitmap.getPixel(x, g * 7 + bit))) value |= 1 << bit;
                }
                values[index++] = value;
            }
        }
        return values;
    }

    /** Dark: mostly opaque and of luminance below one half. */
    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }
}
