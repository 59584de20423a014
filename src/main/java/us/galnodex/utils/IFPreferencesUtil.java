/*
 * Reads and writes typed values in the app's preferences file through static helpers, each of
 * which fetches the file from the given context. Writers use apply(), so the in-memory value
 * changes at once and a later getter in the same process sees it. The disk write happens in the
 * background.
 */
package us.galnodex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one private preferences file named by PREFERENCES_NAME. Renaming it loses
 * everything already stored. Reading a key with a different type than it was written with throws
 * ClassCastException.
 */
public class IFPreferencesUtil {

    private static final String PREFERENCES_NAME = "PDSDKInfo";

    /**
     * Returns an editor on the same file for batching several writes. Nothing is stored until the
     * caller applies or commits it.
     */
    public static SharedPreferences.Editor getRCPreferenceEdit(Context context)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.edit();
    }
    // get SharedPreferences'Boolean
    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
    //set SharedPreferences'Boolean
    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key,value);
        // apply() does not block on disk and reports no write failure, unlike commit().
        edit.apply();
    }

    //get SharedPreferences'String
    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Unlike the primitive getters, this one can return null, when null is passed as the
        // default and the key is absent.
        return preferences.getString(key, defaultValue);
    }
    //set SharedPreferences'String
    public static void putString(Context context, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key,value);
        edit.apply();
    }

    //get SharedPreferences'Long
    public static Long getLong(Context context, String key, Long defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // defaultValue is unboxed on every call, so a null default throws NullPointerException
        // even when the key exists. The result is boxed again.
        return preferences.getLong(key, defaultValue);
    }
    //set SharedPreferences'Long
    public static void putLong(Context context, String key, Long value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // A null value also throws NullPointerException here when it is unboxed.
        edit.putLong(key,value);
        edit.apply();
    }

    //get SharedPreferences'Int
    public static int getInt(Context context, String key, int defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }
    //set SharedPreferences'Int
    public static void putInt(Context context, String key, int value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key,value);
        edit.apply();
    }
    //get SharedPreferences'Float
    public static float getFloat(Context context, String key, float defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }
    //set SharedPreferences'Float
    public static void putFloat(Context context, String key, float value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key,value);
        edit.apply();
    }
}
