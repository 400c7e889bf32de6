/*
 * Stores and reads single typed values in one app-wide preference file through static methods,
 * each given a Context. When a key is absent, the getters return the caller's default, or an empty
 * string for strings. The key names shared with the rest of the app are public constants here.
 */
package com.example.storymaker.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor opens the same "StoryMaker" preferences file in private mode; writes use
 * apply, so they are asynchronous.
 */
public class SharedPreferencesHelper {
    private static SharedPreferencesHelper instance = null;
    private static final String APP_SHARED_PREFERENCE = "StoryMaker";
    public static SharedPreferences.Editor editor;
    public static SharedPreferences settings;
    public static final String PREF_COUNTER = "PREF_COUNTER";
    public static final String PREF_OPEN_PAGE_CLICK = "PREF_STORY_CLICK";
    public static final String PREF_MY_STORY_CLICK = "PREF_MY_STORY_CLICK";
    public static final String PREF_STORY_CLICK = "PREF_STORY_CLICK";
    public static final String PREF_TURN = "PREF_TURN";

    /**
     * Each setter opens the file, stages one key on a fresh editor and applies it, replacing any
     * earlier value of any type under that key.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string when the key is missing. A key that holds a non-string value makes
     * getString throw ClassCastException.
     */
    public static String getString(Context context, String key) {
        String text = "";
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            text = sp.getString(key, text);
        }
        return text;
    }

    /**
     * The default is a boxed Boolean that is unboxed on both paths, so a null default throws
     * NullPointerException.
     */
    public static boolean getBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            return sp.getBoolean(key, value);
        }
        return value;
    }


    /**
     * Returns value unchanged when the key is absent, e.g. getInt(ctx, PREF_COUNTER, 0) is 0
     * before any setInt.
     */
    public static int getInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(APP_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            return sp.getInt(key, value);
        }
        return value;
    }
}
