package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Contains helper methods for retrieving and saving data using {@link SharedPreferences}.
 */
public class PreferenceUtils {

    // Preferences
    public static final String INSTALL_TIME = "installTime";
    public static final String LATEST_VERSION = "latestVersion";

    /**
     * Checks if more than a given duration has passed since the live wallpaper installation.
     *
     * @param context used to read last install time.
     * @param durationMillis duration (in milliseconds).
     * @return true if more than durationMillis have passed since the live wallpaper
     *         installation, false otherwise.
     */
    public static boolean isInstallationOlderThan(Context context, long durationMillis) {
        final long timeSinceInstallation = System.currentTimeMillis() -
                PreferenceUtils.getLong(context, INSTALL_TIME, System.currentTimeMillis());

        return timeSinceInstallation > durationMillis;
    }

    /**
     * Stores an integer in the provided context.
     *
     * @param context to store the integer in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putInt(Context context, String tag, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(tag, value).commit();
    }

    /**
     * Retrieves an integer from the provided context.
     *
     * @param context to retrieve the integer from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the integer found using the provided tag defaultValue if no value was stored for
     *         the tag.
     */
    public static int getInt(Context context, String tag, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(tag, defaultValue);
    }

    /**
     * Stores a string in the context.
     *
     * @param context to store the string in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putString(Context context, String tag, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(tag, value).commit();
    }

    /**
     * Retrieves a string from the context.
     *
     * @param context to retrieve the string from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the string found using the provided tag or defaultValue if no value was stored for
     *         the tag.
     */
    public static String getString(Context context, String tag, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(tag, defaultValue);
    }

    /**
     * Stores a string set in the context.
     *
     * @param context to store the string set in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putStringSet(Context context, String tag, Set<String> value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putStringSet(tag, value).commit();
    }

    /**
     * Retrieves a string set from the context.
     *
     * @param context to retrieve the string set from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the string set found using the provided tag or defaultValue if no value was stored
     *         for the tag.
     */
    public static Set<String> getStringSet(Context context, String tag, Set<String> defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getStringSet(tag, defaultValue);
    }

    /**
     * Stores a boolean in the provided context.
     *
     * @param context to store the boolean in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putBoolean(Context context, String tag, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(tag, value).commit();
    }

    /**
     * Retrieves a boolean from the provided context.
     *
     * @param context to retrieve the boolean from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the boolean found using the provided tag or defaultValue if no value was stored for
     *         the tag.
     */
    public static boolean getBoolean(Context context, String tag, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(tag, defaultValue);
    }

    /**
     * Stores a float in the provided context.
     *
     * @param context to store the float in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putFloat(Context context, String tag, float value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putFloat(tag, value).commit();
    }

    /**
     * Retrieves a float from the provided context.
     *
     * @param context to retrieve the float from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the float found using the provided tag or defaultValue if no value was stored for
     *         the tag.
     */
    public static float getFloat(Context context, String tag, float defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(tag, defaultValue);
    }

    /**
     * Stores a long in the provided context.
     *
     * @param context to store the long in.
     * @param tag used as a key for the value.
     * @param value to store in the context.
     */
    public static void putLong(Context context, String tag, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(tag, value).commit();
    }

    /**
     * Retrieves a long from the provided context.
     *
     * @param context to retrieve the long from.
     * @param tag used as a key for the value.
     * @param defaultValue returned if the tag cannot be found.
     *
     * @return the long found using the provided tag of defaultValue if no value was stored for
     *         the tag.
     */
    public static long getLong(Context context, String tag, long defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(tag, defaultValue);
    }
}
