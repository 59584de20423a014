/*
 * Converts between JSON text and maps, Gson-bound classes or org.json objects. Failures are
 * logged, then reported as an empty string when writing and as null when reading.
 */
package us.galnodex.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IFJsonUtil {

    private static final String TAG = IFJsonUtil.class.getSimpleName();

    /**
     * A HashMap<String,String> argument binds to this overload rather than toJson(Object), so it
     * is written by org.json, not Gson.
     */
    public static String toJson(HashMap<String, String> map){

        JSONObject jsonObject = null;
        String jsonString = "";
        try {
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        if (jsonObject != null){
            jsonString = jsonObject.toString();
        }
        return jsonString;
    }

    /**
     * Returns null for malformed JSON, and Gson also gives null for null or empty input.
     */
    public static <T> T fromJson(String json, Class<T> type){
        Gson gson = new Gson();
        T object = null;
        try {
            object = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return object;
    }

    public static String toJson(Object object){
        String jsonString = "";
        Gson gson = new Gson();
        try {
            jsonString = gson.toJson(object);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return jsonString;
    }

    /**
     * Returns null when the text does not parse as a JSON object.
     */
    public static JSONObject fromJson(String json){
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return null;
    }
}
