/*
 * Writes typed values into a named SharedPreferences file opened in private mode. Each public
 * method forwards to one overload of putCache, which the compiler picks from the value's static
 * type. Each overload opens the file, writes one key and calls commit. commit saves to disk
 * synchronously, so every call blocks its thread until the write ends.
 */
package com.tordara.ocr.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CachePut {


    public void putCacheInterG(Context c, String spName, String key, int value) {
        putCache(c, spName, key, value);
    }

    public void putCacheStringG(Context c,String spName, String key, String value) {
        putCache(c, spName, key, value);
    }

    /**
     * The Boolean argument selects the Boolean overload of putCache, which unboxes it for
     * putBoolean.
     */
    public void putCacheBooleanG(Context c,String spName, String key, Boolean value) {
        putCache(c, spName, key, value);
    }

    public void putCacheLongG(Context c,String spName, String key, long value) {
        putCache(c, spName, key, value);
    }

    private  void putCache(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    private  void  putCache(Context context, String spName,String key,int value){
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }
    /**
     * A null value fails with NullPointerException when it is unboxed, and nothing is written.
     */
    private  void  putCache(Context context, String spName,String key,Boolean value){
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }
    private  void  putCache(Context context,String spName,String key,long value){
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

}
