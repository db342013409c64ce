package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Returns Color.WHITE for a dark colour and Color.BLACK for a light one, by its perceived
     * brightness.
     */
    public static int pickContrast(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
