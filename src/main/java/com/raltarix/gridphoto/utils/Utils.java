/*
 * Draws colours from one shared Random with full alpha; each channel runs 0 to 255, since
 * nextInt(256) excludes 256.
 */
package com.raltarix.gridphoto.utils;

import android.graphics.Color;

import java.util.Random;

public class Utils {
    private static final Random random = new Random();

    /**
     * A random opaque colour.
     */
    public static int randomColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }
}
