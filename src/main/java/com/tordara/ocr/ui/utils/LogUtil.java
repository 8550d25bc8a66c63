package com.tordara.ocr.ui.utils;

import android.util.Log;

import com.tordara.ocr.data.Config;

/**
 * Logs only in debug builds (Config.isDebug).
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        if (Config.isDebug) {
            Log.e(tag, "" + msg);
        }
    }
}
