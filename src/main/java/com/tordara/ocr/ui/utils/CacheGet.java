/*
 * Reads typed values from a named SharedPreferences file opened in private mode; each public
 * method passes its arguments unchanged to the private reader of the same type. When a key is
 * missing, int and long reads give 0, the String read gives an empty string, and the boolean read
 * gives the caller's default.
 */
package com.tordara.ocr.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheGet {

    public int getCacheIntegerG(Context c, String spName, String key){
        return getCacheInteger(c,  spName, key);
    }
    public  String getCacheStringG(Context c, String spName, String key){
        return getCacheString(c, spName, key);
    }
    public  long getCacheLongG(Context c, String spName, String key){
        return getCacheLong(c, spName, key);
    }
    /**
     * Only the boolean read lets the caller choose the fallback value for a missing key.
     */
    public  boolean getCacheBooleanG(Context c, String spName, String key,boolean defaultValue){
        return getCacheBoolean(c,spName, key,defaultValue);
    }


    private int getCacheInteger(Context context, String spName, String key){
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // sp.getInt(key,0)则默认为id应该是0
        return sp.getInt(key, 0);
    }


    private  String getCacheString(Context context, String spName, String key){
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    private  long getCacheLong(Context context, String spName, String key){
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getLong(key, 0);
    }
    private boolean getCacheBoolean(Context context, String spName, String key,boolean defaultValue){
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sp.getBoolean(key, defaultValue);
    }

}
