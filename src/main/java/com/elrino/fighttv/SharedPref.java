/*
 * Static helpers that read and write string, boolean and int values in one private
 * SharedPreferences file named by preference_name. Each call fetches the file again from the given
 * Context and keeps it in the static field. Writes use apply(), which changes the in-memory values
 * at once and saves to disk in the background. Reads of a missing key return "" for strings, false
 * for booleans and 3 for ints.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static final String preference_name = "fighttv";
    /**
     * Reassigned at the start of every method before use, so no call depends on an earlier one
     * having set it.
     */
    private static SharedPreferences sharedPreferences;

    public static void putKey(Context context, String key, String value) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getKey(Context context, String key) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static Boolean getBoolean(Context context, String key) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putBollean(Context context, String key, Boolean value) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInteger(Context context, String key, int value) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInteger(Context context, String key) {
        sharedPreferences = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        // A key that was never stored reads as 3, not 0.
        return sharedPreferences.getInt(key, 3);
    }
}
