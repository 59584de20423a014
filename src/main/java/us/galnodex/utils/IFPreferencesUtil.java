package us.galnodex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one private preferences file named by PREFERENCES_PREFIX. Renaming it loses
 * everything already stored. Reading a key with a different type than it was written with throws
 * ClassCastException.
 */
public class IFPreferencesUtil {

    private static final String PREFERENCES_PREFIX = "PDSDKInfo";

    /**
     * Nothing is written until the caller applies or commits the returned editor.
     */
    public static SharedPreferences.Editor getRCPreferenceEdit(Context context)
    {
        SharedPreferences ppreferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ppreferences.edit();
        return editor;
    }
    // get SharedPreferences'Boolean
    public static boolean getBoolean(Context context, String key, boolean Default){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, Default);
    }
    //set SharedPreferences'Boolean
    public static void putBoolean(Context context, String key, boolean container){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key,container);
        // apply() writes to disk in the background, but the new value is visible to later reads at
        // once.
        edit.apply();
    }

    //get SharedPreferences'String
    public static String getString(Context context, String key, String Default){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getString(key, Default);
    }
    //set SharedPreferences'String
    public static void putString(Context context, String key, String container){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key,container);
        edit.apply();
    }

    //get SharedPreferences'Long
    public static Long getLong(Context context, String key, Long Default){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getLong(key, Default);
    }
    //set SharedPreferences'Long
    public static void putLong(Context context, String key, Long container){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key,container);
        edit.apply();
    }

    //get SharedPreferences'Int
    public static int getInt(Context context, String key, int Default){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getInt(key, Default);
    }
    //set SharedPreferences'Int
    public static void putInt(Context context, String key, int container){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key,container);
        edit.apply();
    }
    //get SharedPreferences'Float
    public static float getFloat(Context context, String key, float Default){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getFloat(key, Default);
    }
    //set SharedPreferences'Float
    public static void putFloat(Context context, String key, float container){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key,container);
        edit.apply();
    }
}
