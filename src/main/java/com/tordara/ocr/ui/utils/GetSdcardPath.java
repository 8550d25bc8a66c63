package com.tordara.ocr.ui.utils;

import android.os.Environment;

import com.tordara.ocr.MyApp;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetSdcardPath {

    /**
     * Root of the shared storage when it is mounted, otherwise the app's own files folder.
     */
    public static String getSDCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return MyApp.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * The mounted storage volumes, name to root path: the shared one first, then removable
     * cards (found from the app's folders on each volume).
     */
    public static Map<String, String> getExternalStorageDirectory() {
        Map<String, String> map = new LinkedHashMap<>();
        File[] dirs = MyApp.getAppContext().getExternalFilesDirs(null);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            map.put(i == 0 ? "内置存储卡" : "外置存储卡" + i, end > 0 ? path.substring(0, end) : path);
        }
        return map;
    }
}
