package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

/**
 * Helper methods for creating random primitives mainly for games.
 */
public class Random extends java.util.Random {

    /**
     * Returns a random integer between min, inclusive, and max, exclusive.
     *
     * @param min value.
     * @param max value.
     * @return a random integer between min and max.
     */
    public int nextInt(int min, int max) {
        return nextInt(max - min) + min;
    }

    /**
     * Returns a random float between min, inclusive, and max, exclusive.
     *
     * @param min value.
     * @param max value.
     * @return a random float between min and max.
     */
    public float nextFloat(float min, float max) {
        return nextFloat() * (max - min) + min;
    }
}
